package com.renvozo.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtSecretTest {
    @Test
    public void encodingFollowsInputAndKey() {
        String token = MtSecret.encode("appKey-1", "k3y");
        assertEquals(token, MtSecret.encode("appKey-1", "k3y"));
        assertNotEquals(token, MtSecret.encode("appKey-2", "k3y"));
        assertNotEquals(token, MtSecret.encode("appKey-1", "other"));
        assertNotEquals("appKey-1", token);
        assertNull(MtSecret.encode(null, "k3y"));
    }
}
