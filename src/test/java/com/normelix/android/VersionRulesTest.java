/*
 * Checks ConfigParser's reading of version XML and AppUtils.checkVersionHigher's part-by-part
 * numeric comparison.
 */
package com.normelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normelix.android.data.VersionInfo;
import com.normelix.android.parser.ParserFactory;
import com.normelix.android.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionRulesTest {

    @Test
    public void configParserReadsOnlyTheFirstReviewBlock() throws Exception {
        // Only the first review element is read: the version tag outside any review and the one in
        // the second review are both ignored, so the version stays null.
        VersionInfo info = ParserFactory.getConfigParser().parseVersion("<config>"
                + "<udpate_version_android>9.9</udpate_version_android>"
                + "<review><udpate_flag_android>x</udpate_flag_android><udpate_msg_android> 안내 </udpate_msg_android>"
                + "<mainLayer_flag_android> 2 </mainLayer_flag_android><mainLayer_link_android>https://a.example/</mainLayer_link_android></review>"
                + "<review><udpate_version_android>3.0</udpate_version_android></review></config>");
        // A non-numeric flag "x" reads as 0, while the message and popup flag are trimmed, " 2 "
        // becoming 2.
        assertEquals(0, info.getUpdateFlag());
        assertNull(info.getUpdateVersion());
        assertEquals("안내", info.getUpdateMessage());
        assertEquals(2, info.getPopupFlag());
        assertEquals("https://a.example/", info.getPopupLink());

        // With no review element the parser returns null.
        assertNull(ParserFactory.getConfigParser().parseVersion("<config><udpate_flag_android>1</udpate_flag_android></config>"));
    }

    @Test
    public void versionHigherComparesNumbersPartByPart() {
        // Parts compare as numbers, so 10 beats 9; an extra part makes the longer version higher
        // even when it is 0; a non-numeric part or null gives false.
        assertTrue(AppUtils.checkVersionHigher("1.2.10", "1.2.9"));
        assertTrue(AppUtils.checkVersionHigher("2.0", "1.9.9"));
        assertTrue(AppUtils.checkVersionHigher("1.2.0", "1.2"));
        assertFalse(AppUtils.checkVersionHigher("1.2", "1.2.0"));
        assertFalse(AppUtils.checkVersionHigher("1.0.0", "1.0.0"));
        assertFalse(AppUtils.checkVersionHigher("1.1.9", "1.2.0"));
        assertFalse(AppUtils.checkVersionHigher("1.2a", "1.0"));
        assertFalse(AppUtils.checkVersionHigher("2.x", "1.0"));
        assertFalse(AppUtils.checkVersionHigher(null, "1.0"));
    }

}
