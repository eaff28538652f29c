/*
 * Parses an effect plist into EffectData and turns that data, through an EffectParam, into a
 * filter chain built by FilterFactory.createFilter. writePlist writes a plist with one effect, and
 * only its DarkAfter value changes between the two tests. They check the parsed paths and alpha
 * values, and how DarkAfter changes the length and last entry of the chain. setUp initialises the
 * native library before each test, so it runs ahead of any filter construction.
 */
package com.renvozo.realtimefilter.util;

import static org.junit.Assert.*;

import android.app.Application;

import com.renvozo.realtimefilter.core.NativeLibrary;
import com.renvozo.realtimefilter.filter.DarkCornerFilter;
import com.renvozo.realtimefilter.filter.GPUImageFilter;
import com.renvozo.realtimefilter.filter.MaskedEffectFilter;
import com.renvozo.realtimefilter.param.EffectParam;
import com.renvozo.realtimefilter.parse.EffectConfigParser;
import com.renvozo.realtimefilter.parse.EffectData;
import com.renvozo.realtimefilter.parse.FilterItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterFactoryTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NativeLibrary.ndkInit(app);
    }

    /**
     * Writes a single-effect plist to a temp file and returns its path. The plist has ID 601, a
     * darkDict naming dark.png with alpha 0.6, and one onlineDict item with two shaders, two
     * MaskPath entries, one MaskPath_169 entry and scale type "3". Its Blendalpha is a string, not
     * a real, so parsing has to convert it to a float.
     */
    private String writePlist(int darkAfter) throws Exception {
        File file = File.createTempFile("effect", ".plist");
        // Try-with-resources closes the writer before the path is returned, so the parser reads
        // the whole text.
        try (FileWriter w = new FileWriter(file)) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><array><dict>"
                    + "<key>ID</key><integer>601</integer><key>IsDreamFilter</key><integer>0</integer>"
                    + "<key>darkDict</key><dict><key>DarkBlendmaterials</key><string>dark.png</string>"
                    + "<key>DarkBlendalpha</key><real>0.6</real><key>DarkAfter</key><integer>" + darkAfter + "</integer></dict>"
                    + "<key>onlineDict</key><array><dict><key>VSPath</key><string>vs.mtsl2</string>"
                    + "<key>FSPath</key><string>fs.mtsl2</string><key>Blendalpha</key><string>0.7</string>"
                    + "<key>MaskPath</key><array><string>m0.png</string><string>m1.png</string></array>"
                    + "<key>MaskPath_169</key><array><string>w0.png</string></array>"
                    + "<key>ScaleType</key><array><string>3</string></array></dict></array>"
                    + "</dict></array></plist>");
        }
        return file.getPath();
    }

    /**
     * Both tests use the same EffectParam settings, so any difference between their chains can
     * only come from the parsed DarkAfter value.
     */
    private GPUImageFilter build(EffectData data) {
        EffectParam param = new EffectParam(601, 0, new FilterOperation(true, false, true),
                EffectParam.RealFilterTargetType.MT_TAKE_PHOTO, 0.8f);
        param.setFilterData(data);
        return FilterFactory.createFilter(app, param);
    }

    @Test
    public void plistParsesIntoEffectDataAndBuildsTheNamedFilter() throws Exception {
        // With the prefix "filters", the asserts below show shader and mask paths getting
        // "filters/" put in front of them.
        List<EffectData> list = EffectConfigParser.parseEffectList(writePlist(0), app.getAssets(), "filters");
        assertEquals(1, list.size());
        EffectData data = list.get(0);
        assertEquals(601, data.getFilterId());
        assertFalse(data.isAnimated());
        // The dark material is put under "assets/style/" and does not take the prefix passed to
        // the parser.
        assertEquals("assets/style/dark.png", data.getInfo().getMaterialPath());
        assertEquals(0.6f, data.getInfo().getAlpha(), 1e-6);
        FilterItem item = data.getItems().get(0);
        assertEquals("filters/vs.mtsl2", item.getVertexShaderPath());
        assertEquals("filters/fs.mtsl2", item.getFragmentShaderPath());
        assertEquals(0.7f, item.getAlpha(), 1e-6);
        // The MaskPath array has two entries.
        assertEquals(2, item.getMaskPaths().size());
        assertEquals("filters/w0.png", item.getMaskPaths169().get(0));
        assertEquals("3", item.getScaleTypes().get(0));

        // For this data createFilter returns an EffectFilterGroup, so the cast is what lets the
        // test read the chain.
        EffectFilterGroup group = (EffectFilterGroup) build(data);
        List<GPUImageFilter> chain = group.getChain();
        // The first link is the masked effect built from the onlineDict item.
        assertTrue(chain.get(0) instanceof MaskedEffectFilter);
        // beauty on: contour and tone; dark corner on with dark type 0: the dark-corner filter last
        assertEquals(4, chain.size());
        // Index 3 is the last of four, so with DarkAfter 0 the dark-corner filter closes the
        // chain.
        assertTrue(chain.get(3) instanceof DarkCornerFilter);
    }

    @Test
    public void darkCornerOnlyForDarkTypeZeroAndMissingConfigGivesNull() throws Exception {
        // DarkAfter is 1 here, and the prefix is empty, which is fine because only the chain is
        // checked.
        EffectData data = EffectConfigParser.parseEffectList(writePlist(1), app.getAssets(), "").get(0);
        List<GPUImageFilter> chain = ((EffectFilterGroup) build(data)).getChain();
        // One filter fewer than with DarkAfter 0, and the last one is not the dark-corner filter.
        assertEquals(3, chain.size());
        assertFalse(chain.get(2) instanceof DarkCornerFilter);
        // A path that does not exist gives null, not an empty list, so callers have to check for
        // null.
        assertNull(EffectConfigParser.parseEffectList("/no/such/effect.plist", app.getAssets(), ""));
    }
}
