/*
 * Shows a route's stops on a vector map, draws a line through them, and can follow the device's
 * position. onCreate reads the stop list and title from the intent, sets up ads, the toolbar and
 * the location manager, then starts the map. The label layer, route layer and tracking manager
 * exist only after the ready callback fires, so makeLabel and drawMap run there. The floating
 * button toggles mBlocPress, which requestLocation, onStart, onStop and onLocationChanged share:
 * fixes reach onLocationChanged, which moves the center label while the tracking manager follows
 * the direction label tied to it. Tapping a stop shows its hidden callout balloon, and tapping the
 * map hides it.
 */
package com.dranonex.yeosubus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kakao.vectormap.KakaoMap;
import com.kakao.vectormap.KakaoMapReadyCallback;
import com.kakao.vectormap.LatLng;
import com.kakao.vectormap.MapLifeCycleCallback;
import com.kakao.vectormap.MapView;
import com.kakao.vectormap.Poi;
import com.kakao.vectormap.ScaleBar;
import com.kakao.vectormap.camera.CameraAnimation;
import com.kakao.vectormap.camera.CameraUpdateFactory;
import com.kakao.vectormap.label.Label;
import com.kakao.vectormap.label.LabelLayer;
import com.kakao.vectormap.label.LabelOptions;
import com.kakao.vectormap.label.LabelStyle;
import com.kakao.vectormap.label.LabelStyles;
import com.kakao.vectormap.label.PathOptions;
import com.kakao.vectormap.label.TrackingManager;
import com.kakao.vectormap.route.RouteLineLayer;
import com.kakao.vectormap.route.RouteLineOptions;
import com.kakao.vectormap.route.RouteLineSegment;
import com.kakao.vectormap.route.RouteLineStyle;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.map.ParcelableMapPointInfo;
import com.dranonex.yeosubus.ui.widget.ButtonFloat;
import com.dranonex.yeosubus.utils.ViewToBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 각 위치별 정류장의 정보를 표기한다.
 */
public class MapViewActivity extends AppCompatActivity implements LocationListener {
    // 현재 위치 기억용
    private LatLng mCurrentPos = null;

    // 맵상에서의 현재 위치 좌표
    private Label mCenterLabel;

    // 간단 정류장 정보
    private Label mSubLabel;

    // 현재 방향
    private Label mDirectionLabel;

    // 현재 위치 제공자 관리
    private LocationManager mLocationMgr = null;

    // 현재 위치 버튼
    private ButtonFloat mCurrLocationBtn;

    // 광고 인스턴스
    private AdlibManager mManager;

    // 입력받는 정보들
    private String mTitle;

    // 현재 위치 추적 여부
    private boolean mBlocPress = false;

    // 입력 받은 마커 저장용
    protected ArrayList<ParcelableMapPointInfo> mInputMarkerInfo = null;

    //  카카오 맵 용.
    private final LatLng mStartPosition = LatLng.from(37.394660, 127.111182);
    /**
     * Set only in onMapReady, together with the three layer and manager fields below; all are null
     * until then, which the location button's handler checks before using them.
     */
    private KakaoMap mKakaoMap;
    private LabelLayer mLabelLayer;
    private RouteLineLayer mRouteLineLayer;
    private TrackingManager mTrackingManager;

    @Override
    protected void onResume() {
        // The ad manager is told about each activity lifecycle event before the superclass handles
        // it; onDestroy and onPause below follow the same order.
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
        // Tracking that was on when the screen was left listens for fixes again.
        if(mBlocPress) requestLocation();
    }

    @Override
    protected void onStop() {
        // No fixes are taken while the screen is away; onStart asks again if tracking is on.
        mLocationMgr.removeUpdates(this);
        super.onStop();
    }

    /**
     * 현재 위치를 트레킹하는 버튼의 표시를 변경한다.
     *
     * @param enable 트레킹되면 TRUE.
     */
    private void locationBtnEnable(boolean enable) {
        if(enable) {
            mCurrLocationBtn.setBackgroundColor(getResources().getColor(R.color.light_blue));
            mCurrLocationBtn.setIconDrawable(getResources().getDrawable(R.drawable.my_loc_enable));
        } else {
            mCurrLocationBtn.setBackgroundColor(Color.WHITE);
            mCurrLocationBtn.setIconDrawable(getResources().getDrawable(R.drawable.my_loc_disable));
        }
    }
    /**
     * Both current-position labels start at the fixed start point and stay hidden until tracking
     * is switched on.
     */
    private void makeLabel() {
        // 현재 위치 라벨 표시
        mCenterLabel = mLabelLayer.addLabel(LabelOptions.from("dotLabel", mStartPosition)
                .setStyles(LabelStyle.from(R.drawable.choonsik).setAnchorPoint(0.5f, 0.5f))
                .setRank(1));
        // Rank 0 keeps the direction area drawn beneath the dot, which has rank 1; the 0.7
        // vertical anchor places the point 70 percent down the image on the position.
        mDirectionLabel = mLabelLayer.addLabel(LabelOptions.from("directionLabel", mStartPosition)
                .setStyles(LabelStyle.from(R.drawable.red_direction_area).setAnchorPoint(0.5f, 0.7f))
                .setRank(0));

        // With the shared transform the direction label moves with the center label, so
        // onLocationChanged only has to move mCenterLabel.
        mCenterLabel.addShareTransform(mDirectionLabel);
        mCenterLabel.hide();
        mDirectionLabel.hide();
    }

    /**
     * Renders the balloon layout to a bitmap and adds it as an invisible label with id "Label"
     * plus index, the same id the label click listener rebuilds from a marker's id.
     */
    private Label createCalloutBalloonLabel(int index, LatLng pos, String name) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_callout_balloon, null);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_callout_balloon);
        textView.setText(name);

        final LabelStyle labelStyle = LabelStyle.from(ViewToBitmap.createBitmap(rootView));
        LabelStyles styles = LabelStyles.from(labelStyle);
        LabelOptions options = LabelOptions.from("Label" + index, pos)
                .setStyles(styles)
                .setVisible(false);

        Label label = mLabelLayer.addLabel(options);
        // Raises the balloon 152 px above the stop's point so that it sits over the marker icon.
        label.changePixelOffset(0, -152f);
        return label;
    }

    /**
     * 카카오맵 위에 마커와 선을 그린다.
     */
    private void drawMap() {
        // 전달 받은 마커가 없으면 리턴한다.
        if(mInputMarkerInfo == null) return;

        // 루트 그리기
        LatLng[] wayPoints = new LatLng[mInputMarkerInfo.size()];
        // idx gives each marker the id "0", "1", and so on, and its balloon "Label0", "Label1"; it
        // is incremented inside the balloon call, so the waypoint is stored at idx - 1. For
        // example, the first stop gets marker "0", balloon "Label0" and wayPoints[0].
        int idx = 0;
        for(ParcelableMapPointInfo markerInfo : mInputMarkerInfo) {
            LatLng pos = LatLng.from(markerInfo.lat, markerInfo.lon);
            mLabelLayer.addLabel(LabelOptions.from(String.valueOf(idx), pos)
                    .setStyles(R.drawable.bus))
                    .addShareTransform(createCalloutBalloonLabel(idx++, pos, markerInfo.name));
            wayPoints[idx - 1] = pos;
        }

        // All stops form one segment, joined in the order the intent listed them.
        RouteLineOptions routeLineOptions = RouteLineOptions.from(List.of(RouteLineSegment.from(wayPoints, RouteLineStyle.from(getBaseContext(), R.style.BlueRouteArrowLineStyle))));
        mRouteLineLayer.addRouteLine(routeLineOptions);

        // Compass.
        Objects.requireNonNull(mKakaoMap.getCompass()).show();

        // Scale bar.
        ScaleBar scaleBar = mKakaoMap.getScaleBar();
        if (scaleBar != null) {
            scaleBar.setPosition(9, 20f, 20f);
            scaleBar.show();
        }

        mKakaoMap.setOnMapClickListener(new KakaoMap.OnMapClickListener() {
            @Override
            public void onMapClicked(final KakaoMap map, final LatLng pos, final PointF point, final Poi poi) {
                if (mSubLabel != null) mSubLabel.hide();
            }
        });

        mKakaoMap.setOnLabelClickListener(new KakaoMap.OnLabelClickListener() {
            @Override
            public boolean onLabelClicked(KakaoMap map, LabelLayer layer, Label label) {
                // 보여주고 있는 Label이 있었으면 일단 감추자.
                if(mSubLabel != null) mSubLabel.hide();

                // 현재 클릭한 Marker에 정보를 보여주자.
                String labelName = "Label" + label.getLabelId();
                // Clicking marker "2" looks up "Label2", its balloon.
                mSubLabel = mLabelLayer.getLabel(labelName);
                // A balloon or the current-position label has no balloon of its own.
                if(mSubLabel != null) mSubLabel.show();
                // Returning true marks the click as handled.
                return true;
            }
        });

        // 그려진 요소들이 모두 화면에 다 들어오게 한다.
        mKakaoMap.moveCamera(CameraUpdateFactory.fitMapPoints(wayPoints, 100), CameraAnimation.from(500, true, true));
    }

    // MapView 생명주기 콜백 리스너
    private final MapLifeCycleCallback lifeCycleCallback = new MapLifeCycleCallback() {
        @Override
        public void onMapResumed() {
            super.onMapResumed();
        }

        @Override
        public void onMapPaused() {
            super.onMapPaused();
        }

        @Override
        public void onMapDestroy() {
            // 정상적으로 종료될 경우 호출
        }
        @Override
        public void onMapError(Exception error) {
            // 인증 실패 및 MapView 에러 발생 시 호출
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    // 카카오 맵 콜백 리스너
    private final KakaoMapReadyCallback readyCallback = new KakaoMapReadyCallback() {
        @Override
        public void onMapReady(@NonNull KakaoMap map) {
            // The layers have to be fetched before makeLabel and drawMap run, because both add
            // labels to mLabelLayer.
            mKakaoMap = map;
            mLabelLayer = Objects.requireNonNull(mKakaoMap.getLabelManager()).getLayer();
            mRouteLineLayer = Objects.requireNonNull(mKakaoMap.getRouteLineManager()).getLayer();
            mTrackingManager = Objects.requireNonNull(mKakaoMap.getTrackingManager());
            makeLabel();
            drawMap();

            // Tracking starts switched off, so the button starts in the off state.
            locationBtnEnable(false);
        }

        @NonNull
        @Override
        public LatLng getPosition() {
            // The camera opens at the start point with zoom 15; drawMap then moves it to fit the
            // stops.
            return mStartPosition;
        }

        @Override
        public int getZoomLevel() {
            return 15;
        }
    };
    /**
     * 카카오 맵을 초기화 한다.
     */
    private void InitMapView() {
        MapView mapView = findViewById(R.id.map_mapview);
        // The map starts asynchronously: lifeCycleCallback receives errors, and readyCallback is
        // called once the map can be drawn on.
        mapView.start(lifeCycleCallback, readyCallback);
    }

    /**
     * Toolbar을 설정한다.
     */
    private void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.map_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(mTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // onStop uses this manager, so it must be set here during onCreate.
        mLocationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Null when the extra is absent; drawMap then adds no markers.
        mInputMarkerInfo = intent.getParcelableArrayListExtra("point_data");
        mTitle = intent.getStringExtra("title");

        setContentView(R.layout.activity_mapview);

        // The intent is read first because InitToolbar needs mTitle.
        InitAds();
        InitToolbar();
        InitMapView();

        setCurrentButton();
    }

    private void InitAds() {
        mManager = new AdlibManager(AppString.ADLIBKEY);
        mManager.onCreate(this);
        AdlibConfig.getInstance().bindPlatform("ADAM", "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("ADMOB", "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdmob");
        setAdsContainer(R.id.ads);
    }

    public void setAdsContainer( int containerId ) {
        mManager.setAdsContainer(containerId);
    }

    /**
     * 위치 권한이 있으면 위치 갱신을 요청하고, 없으면 권한을 요청한다.
     *
     * @return 위치 갱신 요청을 시작했으면 TRUE 반환.
     */
    private boolean requestLocation() {
        // Both permissions must already be granted. Otherwise a request with code 3 is sent, and
        // its answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
            // 퍼미션 허가 됨
            mLocationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            mLocationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

            Toast.makeText(this, "현재 위치 정보를 확인하고 있습니다", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            // 권한 없음. 권한 요청.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
        }

        // Tracking is not switched on while the permission request is still pending.
        return false;
    }

    private void setCurrentButton(){
        mCurrLocationBtn = (ButtonFloat) findViewById(R.id.map_curr_location);
        mCurrLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking manager and the position labels exist only once the map is ready.
                if(mTrackingManager == null) return;
                // 활성화되어 있다면 비활성화 시켜준다.
                if(!mBlocPress) {
                    // 현재 위치 서비스 권한을 요청한다.
                    boolean result = requestLocation();
                    if(result) {
                        mBlocPress = true;
                        // Tracking follows the direction label, which moves with the center label
                        // through the shared transform.
                        mTrackingManager.startTracking(mDirectionLabel);

                        if(!mCenterLabel.isShow()) {
                            mCenterLabel.show();
                            mDirectionLabel.show();
                        }
                    }
                }
                else {
                    mBlocPress = false;
                    // 현재 위치 표시중이라면 제거하자.
                    if(mCenterLabel.isShow()) {
                        mCenterLabel.hide();
                        mDirectionLabel.hide();
                    }
                    mTrackingManager.stopTracking();
                    // Stops the fixes, so a later tap has to request them again.
                    mLocationMgr.removeUpdates(MapViewActivity.this);
                    // 처음 트레킹 할 때만 변경이 있도록 한다.
                    mCurrentPos = null;
                }
                // The button's look follows the new mBlocPress value.
                locationBtnEnable(mBlocPress);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        // Any other item is also reported as handled.
        return true;
    }

    @Override
    public void onLocationChanged(Location loc) {
        LatLng newPos = LatLng.from(loc.getLatitude(), loc.getLongitude());
        // On the first fix after tracking starts, the path runs from the new point to itself, so
        // the label jumps there. With fixes A and then B, the paths are A to A, then A to B.
        if(mCurrentPos == null) mCurrentPos = newPos;
        mCenterLabel.moveOnPath(PathOptions.fromPath(mCurrentPos, newPos), true);
        mCurrentPos = newPos;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //requestLocation의 ActivityCompat.requestPermissions를 호출한 후의 결과가 전달 됨
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3 matches the request code used in requestLocation.
        if (requestCode == 3) {
            // Only the first result, fine location, is checked before the click is repeated.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) { // 권한 확인...
                // Now that the permission exists, the tap goes through again and turns tracking on.
                mCurrLocationBtn.performClick();
            }
        }
    }
}
