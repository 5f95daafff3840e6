/*
 * Lets the user pick a departure and a destination bus stop and shows the transit route between
 * them in an embedded web page. Tapping either text field opens a stop search, and each favorite
 * button opens the favorites list; both record in mMode which end they are filling before they
 * start the other activity. The picked stop comes back through onReceivedResult, which stores it
 * in mStartStop or mEndStop and loads the route page once both fields have text. The search button
 * builds the same route URL from the stored stops.
 */
package com.dranonex.yeosubus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.activity.BusFavoriteActivity;
import com.dranonex.yeosubus.activity.BusStopActivity;
import com.dranonex.yeosubus.beans.ListBusStop;

public class BusTransFragment extends BaseFragment {

    private EditText mStartEditText; // 출발지 편집
    private EditText mEndEditText; // 도착지 편집
    private int mMode = 0; // 선택 결과를 받을 대상 MODE 0(nothing) 1(출발) 2(도착)

    /**
     * Set only in onReceivedResult, so it stays null until a stop has come back with RESULT_OK for
     * mode 1; mEndStop follows the same rule for mode 2.
     */
    private ListBusStop mStartStop; // 출발지
    private ListBusStop mEndStop; // 도착지

    private WebView mWebView; // 웹뷰

    public static BusTransFragment newInstance() {
        return new BusTransFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here, not in onCreate, because both init methods look up views through the
        // activity, and the fragment's layout from onCreateView is only attached by this point.
        InitWebView();
        InitButton();
    }

    /**
     * 버튼 초기화
     * 편집 + 즐겨찾기 + 보기(웹뷰 로딩)
     */
    private void InitButton() {
        // The views are searched in the whole activity hierarchy, not just this fragment's view,
        // so the ids must be unique in the activity's layout.
        mStartEditText = requireActivity().findViewById(R.id.bustrans_start_edit_text);// 출발지
        mEndEditText = requireActivity().findViewById(R.id.bustrans_end_edit_text);// 도착지

        // Starting both fields empty keeps the search button and the auto-load in onReceivedResult
        // idle until both stops have been picked.
        mStartEditText.setText("");
        mEndEditText.setText("");

        final Button searchButton = requireActivity().findViewById(R.id.bustrans_search_path_button);// 보기버튼
        final Button favoriteStartButton = requireActivity().findViewById(R.id.bustrans_start_favorite_button);// 즐겨찾기 (출발) 버튼
        final Button favoriteEndButton = requireActivity().findViewById(R.id.bustrans_end_favorite_button);// 즐겨찾기 (도착) 버튼

        mStartEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap sends down, move and up; the picker opens once, on the lift.
                if (event.getAction() != MotionEvent.ACTION_UP) return true;
                mMode = 1; // 출발
                Intent intent = new Intent(getActivity(), BusStopActivity.class);
                // The current field text is passed as the search keyword, so reopening the picker
                // starts from the previously chosen stop name, or from an empty string on the
                // first tap.
                intent.putExtra("keyword", mStartEditText.getText().toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request is started on the activity, so the result arrives in the activity's
                // onActivityResult rather than in this fragment; mMode must already be set before
                // this call so the returned stop lands in the right field.
                requireActivity().startActivityForResult(intent, AppString.ACTIVITY_TRANS);
                // Returning true consumes the touch, so the EditText never handles it itself; the
                // field acts as a button and gets no typed input.
                return true;
            }
        });

        mEndEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same flow as the departure field, but mode 2 sends the picked stop to the
                // destination field.
                if (event.getAction() != MotionEvent.ACTION_UP) return true;
                mMode = 2; // 도착
                Intent intent = new Intent(getActivity(), BusStopActivity.class);
                intent.putExtra("keyword", mEndEditText.getText().toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                requireActivity().startActivityForResult(intent, AppString.ACTIVITY_TRANS);
                return true;
            }
        });

        // 버튼 클릭 리스너 등록 (보기, 즐겨찾기)
        searchButton.setOnClickListener(mButtonClickListener);
        favoriteStartButton.setOnClickListener(mButtonClickListener);
        favoriteEndButton.setOnClickListener(mButtonClickListener);
    }

    /**
     * 버튼 클릭 리스너
     */
    View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One shared listener serves all three buttons and branches on the clicked view's id.
            int buttonId = v.getId();
            if (buttonId == R.id.bustrans_start_favorite_button) { // 즐겨찾기 (출발)
                // The favorites list returns its stop through the same request code as the search,
                // so only mMode tells onReceivedResult which end to fill.
                mMode = 1;
                Intent intent = new Intent(getActivity(), BusFavoriteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                requireActivity().startActivityForResult(intent, AppString.ACTIVITY_TRANS);
            } else if (buttonId == R.id.bustrans_end_favorite_button) { // 즐겨찾기 (도착)
                mMode = 2;
                Intent intent = new Intent(getActivity(), BusFavoriteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                requireActivity().startActivityForResult(intent, AppString.ACTIVITY_TRANS);
            } else if (buttonId == R.id.bustrans_search_path_button) { // 보기
                // Both fields must have text; since their text is only ever set from a returned
                // stop, non-empty text also means the matching stop object has been stored.
                if (!mStartEditText.getText().toString().equals("") && !mEndEditText.getText().toString().equals("")) {
                    // The departure is given as name, lon, lat followed by the same lon, lat
                    // again, and the destination as name, lon, lat with empty trailing slots; for
                    // example start A at 127.7, 34.7 and end B at 127.6, 34.76 give
                    // ".../list/A,127.7,34.7,127.7,34.7,false/B,127.6,34.76,,,false/2".
                    String urlString = "http://m.map.naver.com/route.nhn?menu=route&pathType=1&dtPathType=&searchType=#/publicTransit/list/" +
                            mStartStop.getStopName() + "," +
                            mStartStop.getLon() + "," +
                            mStartStop.getLat() + "," +
                            mStartStop.getLon() + "," +
                            mStartStop.getLat() + ",false/" +
                            mEndStop.getStopName() + "," +
                            mEndStop.getLon() + "," +
                            mEndStop.getLat() + ",,,false/2";
                    mWebView.loadUrl(urlString);
                }
            }
        }
    };

    // 편집 정류장 리스트 결과(START, STOP)
    public void onReceivedResult(int resultCode, Intent data) {
        // Any exception raised while reading the result or building the URL is caught and ignored,
        // so a bad result leaves the screen as it was.
        try {
            // A cancelled or failed pick changes nothing, and mMode keeps its last value.
            if(resultCode == Activity.RESULT_OK) {
                if(mMode == 1){ // 출발지
                    // 출발지 정보 저장
                    mStartStop = (ListBusStop)data.getSerializableExtra("stopItem");
                    mStartEditText.setText(mStartStop.getStopName());

                }else if(mMode == 2){ // 도착지
                    // 도착지 정보 저장
                    mEndStop = (ListBusStop)data.getSerializableExtra("stopItem");
                    mEndEditText.setText(mEndStop.getStopName());
                }

                // After either end is filled, the route loads by itself once the other end is
                // present too, so the user does not have to press the search button.
                if(mStartEditText.getText().toString().equals("") || mEndEditText.getText().toString().equals("")){
                    // 둘중에 하나라도 없다면 종료
                    return;
                }else {
                    // 출발지와 도착지 좌표로 웹뷰(지도정보) 업데이트
                    String urlString = "http://m.map.naver.com/route.nhn?menu=route&pathType=1&dtPathType=&searchType=#/publicTransit/list/" +
                            mStartStop.getStopName() + "," +
                            mStartStop.getLon() + "," +
                            mStartStop.getLat() + "," +
                            mStartStop.getLon() + "," +
                            mStartStop.getLat() + ",false/" +
                            mEndStop.getStopName() + "," +
                            mEndStop.getLon() + "," +
                            mEndStop.getLat() + ",,,false/2";
                    mWebView.loadUrl(urlString);
                }
            }
        }catch(Exception e){}
    }

    // 웹뷰 초기화
    private void InitWebView() {
        // The WebView is configured before InitButton runs, so every path that calls loadUrl finds
        // it ready.
        mWebView = requireActivity().findViewById(R.id.bustrans_web_view);
        mWebView.setWebViewClient(new ProductWebViewClient());
        mWebView.setWebChromeClient(new ProductWebViewChromeClient());

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 자바 스크립트 허용
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 웹페이지가 자바스크립트 이벤트호출을 통해 새창을 열 수 있도록 허용
        webSettings.setSupportZoom(true); // 확대,축소 기능을 사용할 것인지
        webSettings.setBuiltInZoomControls(true); // 화면줌 기능 표시여부
        webSettings.setUseWideViewPort(true); // wide viewport 사용 설정
        webSettings.setLoadWithOverviewMode(true); // overview page 로드 설정
    }

    @Override
    protected void listViewReset() {
        // 이 함수는 쓰지 않음
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mWebView is null if the fragment is destroyed before onActivityCreated ran, so the check
        // avoids calling destroy on nothing.
        if(mWebView != null){
            mWebView.destroy();
        }
    }

    /**
     * Static because it uses nothing from the fragment; it leaves every callback at the
     * framework's behavior, including the default alert dialog.
     */
    private static class ProductWebViewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {}

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    /**
     * Non-static because onReceivedError needs the fragment's getActivity() for its Toast; apart
     * from that it defers each callback to WebViewClient.
     */
    private class ProductWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Starts from the generic text, so any error code not listed in the switch is reported
            // as "Unknown error.".
            String errorRespoonse = "Unknown error.";
            // Maps the integer WebViewClient error constants to short English messages.
            switch(errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION:
                    errorRespoonse = "Authentication failed.";
                    break;
                case WebViewClient.ERROR_BAD_URL:
                    errorRespoonse = "Bad URL.";
                    break;
                case WebViewClient.ERROR_CONNECT:
                    errorRespoonse = "Connection failed.";
                    break;
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    errorRespoonse = "SSH Handshake failed.";
                    break;
                case WebViewClient.ERROR_FILE:
                    errorRespoonse = "File error.";
                    break;
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                    errorRespoonse = "File not found.";
                    break;
                case WebViewClient.ERROR_HOST_LOOKUP:
                    errorRespoonse = "Host lookup failed.";
                    break;
                case WebViewClient.ERROR_IO:
                    errorRespoonse = "I/O error on server-side.";
                    break;
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    errorRespoonse = "Proxy authentication failed.";
                    break;
                case WebViewClient.ERROR_REDIRECT_LOOP:
                    errorRespoonse = "Too many redirect.";
                    break;
                case WebViewClient.ERROR_TIMEOUT:
                    errorRespoonse = "Timeout.";
                    break;
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                    errorRespoonse = "Too many requets.";
                    break;
                case WebViewClient.ERROR_UNKNOWN:
                    errorRespoonse = "Unknown error.";
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                    errorRespoonse = "Unsupported authentication sheme.";
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    errorRespoonse = "Unsupported scheme.";
                    break;


            }
            // The message is shown for each load error reported through this callback, prefixed by
            // the Korean label for a loading error.
            Toast.makeText(getActivity(),  "로딩 오류 " + errorRespoonse, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Only inflates the layout here; finding the views and wiring listeners waits for
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bustrans, container, false);
    }
}
