/*
 * Turns an XML string into a VersionInfo in one pass over pull-parser events. A review start tag
 * creates the object, each of six known tags then fills one field from its trimmed text, and the
 * first review end tag ends the pass, so nothing after it is read. Tags before review and unknown
 * tags are skipped. Each call builds its own parser and the class keeps only constant tag names,
 * so one instance holds no state between parses.
 */
package com.normelix.android.parser;

import com.normelix.android.data.VersionInfo;
import com.normelix.android.utils.CommonUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * version total info data parser
 */
public class ConfigParser {

    /**
     * Case labels below need compile-time constants, which these final fields initialised with
     * literals are; each string is matched exactly and case-sensitively against element names,
     * spelling included.
     */
    private final String REVIEW = "review"; // review android

    // update info
    private final String UDPATE_FLAG_ANDROID = "udpate_flag_android"; // udpate flag android
    private final String UDPATE_VERSION_ANDROID = "udpate_version_android"; // udpate version android
    private final String UDPATE_MSG_ANDROID = "udpate_msg_android"; // udpate message android

    // popup info
    private final String MAINLAYER_FLAG_ANDROID = "mainLayer_flag_android"; // mainLayer flag android
    private final String MAINLAYER_IMG_ANDROID = "mainLayer_img_android"; // mainLayer img android
    private final String MAINLAYER_LINK_ANDROID = "mainLayer_link_android"; // mainLayer link android

    public ConfigParser() {
    }

    /**
     * A new factory and parser per call means no input or position carries over from an earlier
     * parse.
     */
    private XmlPullParser getParser() throws XmlPullParserException {
        //1. XmlPullParserFactory 생성
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        //2. 팩토리 설정 (검증 비활성화)
        parserFactory.setValidating(false);
        //3. XmlPullParser 얻어오기
        return parserFactory.newPullParser();
    }

    /**
     * 버전 정보 파싱
     */
    public VersionInfo parseVersion(String plainString) throws XmlPullParserException, IOException {
        XmlPullParser parser = getParser();
        // 4. XmlPullParser에 데이터 설정
        parser.setInput(new StringReader(plainString));

        // 5. 구문 분석
        // - 구문 분석을 반복 수행하며 데이터를 얻어온다.
        int parserEvent = parser.getEventType();

        boolean done = false;
        // Stays null until a review start tag arrives; an input without one returns null, and
        // child tags outside it leave nothing set.
        VersionInfo version = null;

        while (parserEvent != XmlPullParser.END_DOCUMENT && !done) {
            switch (parserEvent) {
                case XmlPullParser.START_TAG:
                    String startTagName = parser.getName();
                    switch (startTagName) {
                        case REVIEW:
                            version = new VersionInfo();
                            break;
                        case UDPATE_FLAG_ANDROID:
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, which next() at the loop's foot steps past; " 1 " trims to "1",
                            // and 0 is passed as the default.
                            if (version != null) version.setUpdateFlag(CommonUtils.parseInt(parser.nextText().trim(), 0));
                            break;
                        case UDPATE_VERSION_ANDROID:
                            if (version != null) version.setUpdateVersion(parser.nextText().trim());
                            break;
                        case UDPATE_MSG_ANDROID:
                            if (version != null) version.setUpdateMessage(parser.nextText().trim());
                            break;
                        case MAINLAYER_FLAG_ANDROID:
                            if (version != null) version.setPopupFlag(CommonUtils.parseInt(parser.nextText().trim(), 0));
                            break;
                        case MAINLAYER_IMG_ANDROID:
                            if (version != null) version.setPopupImage(parser.nextText().trim());
                            break;
                        case MAINLAYER_LINK_ANDROID:
                            if (version != null) version.setPopupLink(parser.nextText().trim());
                            break;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    String endTagName = parser.getName();
                    switch (endTagName) {
                        case REVIEW:
                            // Ending here skips the rest of the document even if it holds a second
                            // review element.
                            done = true;
                            break;
                    }
                    break;

                case XmlPullParser.END_DOCUMENT:
                    break;
            }

            parserEvent = parser.next();    // 다음 이벤트 발생으로 넘어간다.
        }

        return version;
    }

}
