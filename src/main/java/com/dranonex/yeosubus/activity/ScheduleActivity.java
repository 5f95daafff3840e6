/*
 * Shows a route's timetable image fetched from a web service and lets the user pan and pinch-zoom
 * it. onCreate sets up ads and the toolbar from the intent's title, prepares the image view and
 * matrices, then runs GetDataTask. GetScedule posts the route name in the background and keeps the
 * base64 image of the first result, and drawScedule then decodes it on the main thread, or shows a
 * not-found picture, and attaches the touch listener. The touch handlers share matrix,
 * savedMatrix, startPoint, midPoint, oldDistance and touchMode: each down saves the matrix, and
 * each move rebuilds it from that saved copy.
 */
package com.dranonex.yeosubus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ScheduleActivity extends AppCompatActivity {
    private AdlibManager mManager;
    private ImageView imageView;
    private String mTitle, base64Img;
    private Matrix matrix;
    private Matrix savedMatrix;

    // 핀치관련
    private PointF midPoint;    // 핀치 줌할 떄 중간 지점
    private float oldDistance;  // 핀치 거리
    private PointF startPoint;  // 터치 시작 지점
    /**
     * NONE means no gesture, SINGLE a one-finger pan, MULTI a two-finger pinch.
     */
    enum TOUCH_MODE {
        NONE,
        SINGLE,
        MULTI,
    }
    private TOUCH_MODE touchMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        // 광고창 초기화
        mManager = new AdlibManager(AppString.ADLIBKEY);
        mManager.onCreate(this);
        AdlibConfig.getInstance().bindPlatform("ADAM",  "com.dranonex.yeosubus.adlib.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("ADMOB",  "com.dranonex.yeosubus.adlib.SubAdlibAdViewAdmob");
        setAdsContainer(R.id.ads);

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");

        InitToolbar();
        InitImage();

        // The task starts after InitImage, so imageView already exists when onPostExecute uses it.
        GetDataTask logicTask = new GetDataTask();
        logicTask.execute();
    }

    /**
     * 이미지를 변형시키기 위한 초기화를 진행 한다.
     */
    private void InitImage() {
        imageView = (ImageView) findViewById(R.id.schedule_imageview);
        matrix = new Matrix();
        savedMatrix = new Matrix();
    }

    /**
     * 정류장의 시간표를 이미지로 변환 후 화면에 표시한다.
     */
    private void drawScedule() {
        // 가져온 데이터가 있다면 출력해주자.
        if(base64Img != null && !base64Img.isEmpty()) {
            byte[] decodedString = Base64.decode(base64Img, Base64.DEFAULT);
            // If the bytes do not form an image, decodeByteArray returns null and the view shows
            // nothing.
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imageView.setImageBitmap(bitmap);
        } else {
            // 못찾았다면 없다고 그림 보여주자.
            imageView.setImageResource(R.drawable.not_found);
        }

        imageView.setOnTouchListener(onTouch);
        // setImageMatrix only takes effect with the MATRIX scale type; the touch listener is
        // attached only after the data has arrived.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * 터치 이벤트 처리 부분
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v.equals(imageView)) {
                // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and
                // ACTION_POINTER_UP match for any finger.
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = TOUCH_MODE.SINGLE;
                        donwSingleEvent(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Only the second finger starts a pinch; a third finger is ignored.
                        if(event.getPointerCount() == 2) {
                            touchMode = TOUCH_MODE.MULTI;
                            downMultiEvent(event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(touchMode == TOUCH_MODE.SINGLE) moveSingleEvent(event);
                        else if(touchMode == TOUCH_MODE.MULTI) moveMultiEvent(event);
                        break;
                    case MotionEvent.ACTION_UP:
                    // Lifting any finger ends the gesture, so the remaining finger does not pan
                    // until a new ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = TOUCH_MODE.NONE;
                        break;
                }
            }

            // Consuming every event keeps the move events coming to this listener.
            return true;
        }
    };

    private float getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        // Fingers at (0,0) and (30,40) give a distance of 50.
        return (float) Math.sqrt(x * x + y * y);
    }

    private PointF getMidPoint(MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;

        return new PointF(x, y);
    }


    // 터치를 눌렀을 때
    private void donwSingleEvent(MotionEvent event) {
        savedMatrix.set(matrix);
        startPoint = new PointF(event.getX(), event.getY());
    }

    // 멀티 터치를 눌렀을 때
    private void downMultiEvent(MotionEvent event) {
        oldDistance = getDistance(event);
        // Below 5 px, the saved matrix and midpoint are left as they were.
        if(oldDistance > 5f) {
            savedMatrix.set(matrix);
            midPoint = getMidPoint(event); // 중점을 찾자
        }
    }

    // 화면을 이동시킬 때
    private void moveSingleEvent(MotionEvent event) {
        matrix.set(savedMatrix);
        // Pressing at (100,100) and moving to (130,90) translates the saved matrix by (30,-10), so
        // the offset is always measured from the press point.
        matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
        imageView.setImageMatrix(matrix);
    }

    // 화면을 확대/축소 시킬 때
    private void moveMultiEvent(MotionEvent event) {
        float newDistance = getDistance(event);
        if(newDistance > 5f) {
            matrix.set(savedMatrix);
            // Fingers 100 px apart at the press and 200 px apart now give scale 2 around the
            // midpoint; because the matrix is rebuilt from savedMatrix each time, the scale does
            // not compound across move events.
            float scale = newDistance / oldDistance;
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
            imageView.setImageMatrix(matrix);
        }
    }

    /**
     * 현재 노선의 시간표 정보를 파싱한다.
     */
    private void GetScedule() {
        try {
            // JSON형태로 연결하자.
            Document doc = Jsoup.connect("http://its.yeosu.go.kr/bus/getBusTimeImage")
                    .data("route_name", mTitle)
                    .userAgent("Mozilla")
                    .cookie("auth", "token")
                    .timeout(30000)
                    .ignoreContentType(true).post();
            // The response body is read as text and parsed as JSON.
            String str = doc.text();

            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray("resultList");

            // 가져온 데이터가 있다면 시간표 이미지를 저장하자.
            if(jsonArray.length() != 0) {
                // Only the first entry of resultList is used.
                JSONObject obj = jsonArray.getJSONObject(0);
                // When the list is empty base64Img stays null, which drawScedule treats the same
                // as empty.
                base64Img = obj.get("base64StrImg").toString();
            }

        } catch(Exception e) {
            Log.e("DEBUG", e.toString());
            // After any failure, the empty string makes drawScedule show the not-found image.
            base64Img = "";
        }
    }

    /**
     * 실질적으로 데이터를 얻는다.
     */
    public class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread, where Android does not allow network calls.
            GetScedule();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so the image view can be changed here.
            drawScedule();
            super.onPostExecute(result);
        }
    }

    public void setAdsContainer( int containerId ) {
        mManager.setAdsContainer(containerId);
    }

    @Override
    protected void onResume() {
        mManager.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }

    /**
     * 툴바를 초기화 한다.
     */
    private void InitToolbar() {
        Toolbar toolbar = findViewById(R.id.schedule_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The title is the route name followed by a fixed timetable suffix.
        getSupportActionBar().setTitle(mTitle + " 번 운행 시간표");
        toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
    }
}
