package cn.i4.box;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void onCreateRunsThrough() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertSame(main, MainActivity.sMain);
    }
}
