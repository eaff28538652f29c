package feedserver;

import com.renvozo.beautyplusme.flipped.FeedServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server's rules that the deck, my page and home's dot rest on. */
@RunWith(RobolectricTestRunner.class)
public class FlippedServerTest {
    @Rule
    public FeedServerRule server = new FeedServerRule();

    @Test
    public void aDeviceGetsEachOtherDevicesPhotoOnceAndNoticesTheReactionsToItsOwn() throws Exception {
        String theirs = server.upload("a");
        String mine = server.upload("b");
        assertEquals("[\"" + theirs + "\"]", ids(server.post("getOtherPhotoList", "b")));
        assertEquals("[]", ids(server.post("getOtherPhotoList", "b")));
        assertFalse(server.post("commentPhoto", "b", "photoId", mine, "content", "emoji_cool").contains("success"));
        server.react("a", mine, "emoji_cool", 2);
        assertTrue(server.post("getNewCommentNotice", "b").contains("\"newCommentNoticeCount\":\"2\""));
        assertTrue(server.post("getPhotoList", "b").contains("\"totalCount\":2"));
        assertEquals("[]", new JSONObject(server.post("getNewCommentNotice", "b")).getString("data"));
    }

    @Test
    public void myPhotosComeTenAPageAfterTheLastOneAndOnlyTheOwnerDeletes() throws Exception {
        for (int i = 0; i < 11; i++) {
            server.upload("b");
        }
        JSONObject page = new JSONObject(server.post("getPhotoList", "b", "lastPhotoId", "", "size", "10")).getJSONObject("data");
        assertEquals(10, page.getJSONArray("photoArray").length());
        String last = page.getJSONArray("photoArray").getJSONObject(9).getString("photoId");
        assertEquals("[\"1\"]", ids(server.post("getPhotoList", "b", "lastPhotoId", last, "size", "10")));
        assertFalse(server.post("deletePhoto", "a", "photoId", "1").contains("success"));
        assertTrue(server.post("deletePhoto", "b", "photoId", "1").contains("success"));
        assertEquals("[]", ids(server.post("getPhotoList", "b", "lastPhotoId", last, "size", "10")));
    }

    /** The photoIds of a list reply, in order. */
    private static String ids(String reply) throws Exception {
        JSONObject data = new JSONObject(reply);
        org.json.JSONArray photos = data.optJSONArray("data") != null ? data.getJSONArray("data")
                : data.getJSONObject("data").getJSONArray("photoArray");
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < photos.length(); i++) {
            out.append(i > 0 ? "," : "").append('"').append(photos.getJSONObject(i).getString("photoId")).append('"');
        }
        return out.append(']').toString();
    }
}
