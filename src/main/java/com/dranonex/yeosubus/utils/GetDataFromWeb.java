/*
 * Fetches live bus data for Yeosu from the city's ITS endpoints, the public data portal and an
 * HTML transfer-search page, and turns each reply into lists of bean objects. getHttpsData posts
 * form-encoded text over HTTPS, trusting only a certificate bundled as a raw resource, and returns
 * the body, or "" on failure. The two ITS methods parse that body as JSON under data.resultList.
 * The route-position method falls back to the public XML API on any exception. The portal and
 * transfer methods use Jsoup directly. No mutable state is shared, only the timeout constant.
 */
package com.dranonex.yeosubus.utils;

import android.util.Log;

import com.dranonex.yeosubus.ApplicationController;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.beans.ListBusTrans;
import com.dranonex.yeosubus.beans.ListNowBusPosition;
import com.dranonex.yeosubus.beans.ListNowBusTime;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetDataFromWeb {    // 여수시 일반버스
    /**
     * Timeout in seconds, multiplied by 1000 where Jsoup expects milliseconds, so 30 becomes
     * 30000.
     */
    private final int _timeOutsecond = 30;

    /**
     * Method Name : getHttpsData
     * Method Description : 홈페이지에서 데이터 가져오기.
     */

    public String getHttpsData(String strURL, String strParam) {
        try {

            //https 처리부분
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Raw resource holding the certificate that becomes the only trust anchor for the
            // HTTPS request.
            InputStream caInput = ApplicationController.getAppContext().getResources().openRawResource(R.raw.mycert);    // 지정된 인증서를 활용하여 진입
            Certificate ca;
            ca = cf.generateCertificate(caInput);


            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls creates an empty in-memory store; setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; only the trust managers
            // built from the bundled certificate are used.
            context.init(null, tmf.getTrustManagers(), new SecureRandom());

            caInput.close();// 스트림닫기.

            URL url = new URL(strURL);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            // Enabling output makes getOutputStream turn the request into a POST that carries
            // strParam as its body.
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The socket factory must be set before the first stream is opened, because that is
            // when the TLS handshake happens.
            connection.setSSLSocketFactory(context.getSocketFactory());


            // try-with-resources closes the output stream so the full body is sent before the
            // response is read below.
            try (DataOutputStream dos = new DataOutputStream(connection.getOutputStream())) {
                // Send POST output.
                dos.writeBytes(strParam);
                dos.flush();
            }
            InputStream in = connection.getInputStream();//응답을 받아오는부분


            StringBuilder sb = new StringBuilder();

            int b;
            Reader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            // Reads one char at a time until end of stream; the UTF-8 reader decodes multi-byte
            // characters before they are appended.
            while ((b = reader.read()) != -1) {
                sb.append((char) b);
            }
            return sb.toString();
        } catch (KeyStoreException | CertificateException
                | NoSuchAlgorithmException | IOException
                | KeyManagementException e) {
            e.printStackTrace();
        }
        // Every listed failure ends here with an empty string. A JSON caller then fails to parse
        // it and goes to its own catch.
        return "";
    }

    /**
     * Method Name : getNowBusrouteBus
     * Method Description : 현재 차량 정보 가져오기(버스노선)
     */
    public ArrayList<ListNowBusPosition> getNowBusrouteBus(String strRouteId) {
        ArrayList<ListNowBusPosition> lstBusInfo = new ArrayList<>();
        String sUrl = "https://its.yeosu.go.kr/bus/getRealtimeBusLocPopList";
        String strParam = "routeId=" + strRouteId;
        JSONArray jsonArray;
        try {
            // If the request fails, strReceive is "" and new JSONObject("") throws, which sends
            // control to the public API fallback below.
            String strReceive = getHttpsData(sUrl, strParam);


            JSONObject jObject = new JSONObject(strReceive);
            jsonArray = jObject.getJSONObject("data").getJSONArray("resultList");

            for (int i = 0; i < jsonArray.length(); i++) {
                jObject = jsonArray.getJSONObject(i);

                // getString throws if LOW_FLAG or any field read below is missing, so one
                // malformed entry drops the whole ITS reply and switches to the fallback.
                if (!jObject.getString("LOW_FLAG").equals("9")) {    // 9의 경우 정차한 정류장 데이터가 없다.
                    ListNowBusPosition nowBus = new ListNowBusPosition();
                    nowBus.setCurrStopName(jObject.getString("STOP_NAME"));                // 정류장 이름
                    nowBus.setCurrStopSubName(jObject.getString("STOP_ID"));            // 정류장 설명(부제)
                    nowBus.setBusNumber(jObject.getString("PLATE_NO"));                // 차량 번호
                    nowBus.setIsHandicap(jObject.getString("LOW_FLAG").equals("1"));        // 차량이 저상버스 여부
                    lstBusInfo.add(nowBus);
                }
            }
        } catch (Exception e) {
            // Any exception, JSON or otherwise, retries the same route through the public data API
            // instead of returning a partial list.
            return getNowrouteBusPubApi(strRouteId);
        }
        return lstBusInfo;
    }


    /**
     * Method Name : getNowrouteBusPubApi
     * Method Description : 현재 차량 정보 가져오기(버스노선 공공데이터 API)
     */

    public ArrayList<ListNowBusPosition> getNowrouteBusPubApi(String strRouteId) {
        String strUrl = "http://apis.data.go.kr/1613000/BusLcInfoInqireService/getRouteAcctoBusLcList?serviceKey=YOUR_SERVICE_KEY&pageNo=1&numOfRows=100&_type=xml&cityCode=36020&routeId=YEB";
        // The route id is appended to the prefix already at the end of the URL; id "123" gives
        // routeId=YEB123.
        strUrl = strUrl + strRouteId;

        Document doc;
        ArrayList<ListNowBusPosition> lstBusInfo = new ArrayList<>();
        try {
            doc = Jsoup.connect(strUrl)
                    .userAgent("Mozilla")
                    .timeout(_timeOutsecond * 1000)
                    .ignoreContentType(true)
                    .get();

            Elements elements = doc.select("item");
            for (Element ele : elements) {
                ListNowBusPosition nowBus = new ListNowBusPosition();
                nowBus.setCurrStopName(ele.select("nodenm").text());                // 정류장 이름
                // Strips the same prefix that is prepended to ids in the request URLs, leaving the
                // bare id.
                nowBus.setCurrStopSubName(ele.select("nodeid").text().replace("YEB", ""));            // 정류장 설명(부제)
                nowBus.setBusNumber(ele.select("vehicleno").text());                // 차량 번호
                nowBus.setIsHandicap(false);    // 여기에선 저상버스 정보 없음
                lstBusInfo.add(nowBus);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lstBusInfo;

    }

    /**
     * Method Name : getNowBusArrivalInfoFromPubApi
     * Method Description : 현재 차량 정보 가져오기(공공데이터)
     */
    public ArrayList<ListNowBusTime> getNowBusArrivalInfoFromPubApi(String nodeid) throws Exception {
        String strUrl = "http://apis.data.go.kr/1613000/ArvlInfoInqireService/getSttnAcctoArvlPrearngeInfoList?&pageNo=1&numOfRows=100&_type=xml&serviceKey=YOUR_SERVICE_KEY&cityCode=36020&nodeId=YEB";
        Document doc = null;
        ArrayList<ListNowBusTime> lstBusInfo = new ArrayList<>();
        // Same prefix scheme as the route lookup: nodeid "456" is sent as nodeId=YEB456.
        strUrl = strUrl + nodeid;
        try {
            // 응답에 ERROR 가 있으면 최대 10번까지 다시 요청
            int i = 0;
            // The loop runs at least once, so doc is never null when parsed. After ten replies
            // containing ERROR, the tenth reply is still parsed.
            while (i < 10) {
                doc = Jsoup.connect(strUrl)
                        .userAgent("Mozilla")
                        .timeout(_timeOutsecond * 1000)
                        .ignoreContentType(true)
                        .get();
                if (!doc.text().contains("ERROR")) break;
                i++;
            }
            Elements elements = doc.select("item");
            for (Element ele : elements) {
                ListNowBusTime nowTime = new ListNowBusTime();
                Elements element;
                element = ele.select("routeid");
                if (element != null) {
                    nowTime.setBusId(element.text().replace("YEB", ""));
                }
                element = ele.select("arrtime");
                if (element != null && !element.text().equals("")) {
                    // arrtime is in seconds and integer division truncates to minutes: "150" gives
                    // "2", and anything under 60 gives "0".
                    nowTime.setRemainTime1(String.valueOf(Integer.parseInt(element.text()) / 60));
                }
                element = ele.select("routeno");
                if (element != null) {
                    nowTime.setBusNo1(element.text());
                }
                element = ele.select("arrprevstationcnt");
                if (element != null) {
                    nowTime.setRemainStopCount1(element.text());
                }
                element = ele.select("vehicletp");
                // Only vehicle types whose text contains the low-floor word set the flag;
                // otherwise it keeps the bean's default.
                if (element != null && element.text().contains("저상")) {
                    nowTime.setHandicap1(true);
                }
                lstBusInfo.add(nowTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DEBUG", ex.toString());
        }
        return lstBusInfo;
    }

    /**
     * Method Name : getNowBusArrivalInfo
     * Method Description : 현재 차량 정보 가져오기(bis시스템과 연동)
     */
    public ArrayList<ListNowBusTime> getNowBusArrivalInfo(String stopId) {

        ArrayList<ListNowBusTime> lstBusInfo = new ArrayList<>();

        String sUrl = "https://its.yeosu.go.kr/bus/getArrivalScheduleList";
        String strParam = "stopId=" + stopId;


        JSONArray jsonArray;
        try {
            // Unlike the route lookup, a failed request or bad JSON has no fallback; the catch
            // below returns whatever was built, often an empty list.
            String strReceive = getHttpsData(sUrl, strParam);
            JSONObject jObject = new JSONObject(strReceive);
            jsonArray = jObject.getJSONObject("data").getJSONArray("resultList");

            for (int i = 0; i < jsonArray.length(); i++) {
                jObject = jsonArray.getJSONObject(i);

                ListNowBusTime nowTime = new ListNowBusTime();
                // RSTOP_ADD decides which fields are filled below: a status text, or a real
                // countdown with stop details.
                String str = jObject.getString("RSTOP_ADD");// 출발시간/운행종료/도착
                nowTime.setBusId(jObject.getString("ROUTE_ID"));
                nowTime.setBusName(jObject.getString("ROUTE_NAME"));
                String detail = jObject.getString("ROUTE_EXPLAIN");
                // Android's org.json returns a JSON null from getString as the text "null", so
                // this skips routes without an explanation.
                if (!detail.equals("null")) {
                    nowTime.setMessage(jObject.getString("DIRECTION_EXPLAIN") + "(" + detail + ")");
                }

                // For the end-of-service or scheduled-departure status, that status text is shown
                // in place of a time, and the stop name and stop count are blanked.
                if (str.equals("운행종료") || str.contains("출발예정")) {
                    nowTime.setRemainTime1(str);
                    nowTime.setNowStopName1("");
                    nowTime.setRemainStopCount1("");
                } else {
                    nowTime.setRemainTime1(jObject.getString("RTIME"));
                    nowTime.setNowStopName1(jObject.getString("LAST_STOP_NAME"));
                    nowTime.setRemainStopCount1(jObject.getString("RSTOP"));
                }


                lstBusInfo.add(nowTime);
            }
        } catch (Exception ignored) {
        }
        return lstBusInfo;
    }

    /**
     * Method Name : getTransferList
     * Method Description : 교통편은 HTML 을 호출해서 가져온다
     */
    public ArrayList<ListBusTrans> getTransferList(String start_id, String start_name, String end_id, String end_name) {
        String strUrl = "https://mbis.yeosu.go.kr:8286/smart/transfer_Result.htm?stationID_end={0}&toNodeName_end={1}&stationID_start={2}&toNodeName_start={3}";
        // StringUtil.format fills {n} with argument n, so the end station comes first: {0}=end_id,
        // {1}=end_name, {2}=start_id, {3}=start_name.
        strUrl = StringUtil.format(strUrl, end_id, end_name, start_id, start_name);
        ArrayList<ListBusTrans> lstBusInfo = new ArrayList<>();

        try {
            Elements table = Jsoup.connect(strUrl).data("query", "java")
                    .userAgent("Mozilla")
                    .cookie("auth", "token")
                    .timeout(_timeOutsecond * 1000)
                    .post()
                    .select("table");

            int i = 0;
            // At most the first five tables become results, each table giving one route option.
            while (i < table.size() && i < 5) {
                ListBusTrans trans = new ListBusTrans();
                Elements element;
                element = table.get(i).select(".busNum");
                // A single bus entry containing the "same" or "transfer" wording is the page's
                // no-route message and is replaced by a fixed message. Two or more entries give
                // the first and transfer bus lines.
                if (element.size() == 1) {
                    if (element.get(0).text().contains("동일한") || element.get(0).text().contains("환승")) {
                        trans.setStart_busline("환승 가능한 정보가 없습니다.");
                    } else {
                        trans.setStart_busline(element.get(0).text());
                    }
                } else if (element.size() > 1) {
                    trans.setStart_busline(element.get(0).text());
                    trans.setTrans_busline(element.get(1).text());
                }
                element = table.get(i).select(".busstart");
                // The second cell is read as the start stop; with more than two cells, the fourth
                // is read as the transfer stop.
                if (element.size() == 2) {
                    trans.setStart_busstop(element.get(1).text());
                } else if (element.size() > 2) {
                    trans.setStart_busstop(element.get(1).text());
                    trans.setTrans_busstop(element.get(3).text());
                }
                element = table.get(i).select(".busend");
                if (element.size() == 2) {
                    trans.setEnd_busstop(element.get(1).text());
                } else if (element.size() > 2) {
                    trans.setEnd_busstop(element.get(1).text());
                    trans.setEnd_busstop(element.get(3).text());
                }
                lstBusInfo.add(trans);
                i++;
            }
        } catch (Exception ex) {
            // On any failure the routes parsed so far are returned, so a network error yields an
            // empty list.
            ex.printStackTrace();
        }
        return lstBusInfo;
    }
}
