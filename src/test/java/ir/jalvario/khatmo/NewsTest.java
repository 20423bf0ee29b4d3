/*
 * Tests news. Push messages to MyPushListener either record an update or store a news item and
 * refresh Main's badge. The News list puts unseen items first with a status label, and opening an
 * item shows its text and marks it seen shortly afterwards.
 */
package ir.jalvario.khatmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTest {

    /**
     * Builds a push payload with the titr and matn keys that the listener reads.
     */
    static JSONObject message(String titr, String matn) throws JSONException {
        return new JSONObject().put("titr", titr).put("matn", matn);
    }

    static String row(ListView list, int index, int id) {
        TextView view = (TextView) list.getChildAt(index).findViewById(id);
        // Hidden status views read as "-", so a whole row fits into one string that can be
        // compared.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    @Test
    public void pushStoresUpdatesAndNewsAndUpdatesTheBadge() throws JSONException {
        Main main = Robolectric.setupActivity(Main.class);
        MyPushListener listener = Robolectric.setupService(MyPushListener.class);
        // A message with titr apk is taken as an update: the link and ver are stored and no news
        // row is added.
        listener.onMessageReceived(message("apk", "http://app-site.example/app2.apk").put("ver", "7"), null);
        LocalData data = new LocalData(app);
        assertTrue(data.getUpdate());
        assertEquals("http://app-site.example/app2.apk", data.getLink());
        assertEquals("7", data.getVer());
        assertEquals(0, data.GetNewsCount(true));

        // A payload without matn is dropped, so only the two full messages count.
        listener.onMessageReceived(new JSONObject().put("titr", "no text"), null);
        listener.onMessageReceived(message("خبر", "متن"), null);
        listener.onMessageReceived(message("خبر ۲", "متن ۲"), null);
        // idle lets work queued on the main thread finish before the badge is read.
        idle();
        // GetNewsCount(false) is the unseen count here: two after two messages, and one after one
        // is tapped below.
        assertEquals(2, data.GetNewsCount(false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.badge).getVisibility());
        assertEquals("2", text(main, R.id.badge));
    }

    @Test
    public void newsListsUnseenFirstAndTappingMarksSeen() {
        LocalData data = new LocalData(app);
        data.InsertNews("old", "read before");
        // Ids start at 1, so this marks the first item seen before the two unseen ones are added.
        data.SeenNews(1);
        data.InsertNews("first", "text 1");
        data.InsertNews("second", "text 2");
        ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
        click(home.get(), R.id.news);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        News news = Robolectric.buildActivity(News.class, intent).setup().get();
        ListView list = (ListView) news.findViewById(R.id.listviewNews);
        // Unseen items come first, newest at the top, each with a status label; the seen item
        // follows with its label hidden.
        assertEquals("second جدید, first جدید, old -", row(list, 0, R.id.textView) + " " + row(list, 0, R.id.textViewStatus)
                + ", " + row(list, 1, R.id.textView) + " " + row(list, 1, R.id.textViewStatus)
                + ", " + row(list, 2, R.id.textView) + " " + row(list, 2, R.id.textViewStatus));

        list.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("text 2", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The item is marked seen only after 500 ms, so the count and the row are checked once
        // that time has passed.
        pass(500);
        assertEquals(1, data.GetNewsCount(false));
        assertEquals("-", row(list, 0, R.id.textViewStatus));
        assertEquals(Boolean.TRUE, news.listItemStatus.get(0));
        View faded = list.getChildAt(0), badged = list.getChildAt(1);
        // Rebinding recycled rows must reset them: the tapped row's view reused for unseen
        // position 1 gets full alpha back, and a labelled view reused for seen position 2 hides
        // its label.
        assertEquals(1f, list.getAdapter().getView(1, faded, list).findViewById(R.id.textViewStatus).getAlpha(), 0);
        assertEquals(View.GONE, list.getAdapter().getView(2, badged, list).findViewById(R.id.textViewStatus).getVisibility());

        // Back on Main, resume recounts and the badge drops to 1.
        home.pause().resume();
        assertEquals("1", text(home.get(), R.id.badge));
    }

    @Test
    public void noNewsOnlyToasts() {
        Main main = Robolectric.setupActivity(Main.class);
        click(main, R.id.news);
        // With no news, the button only toasts and opens nothing.
        assertEquals("خبری وجود ندارد", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
