/*
 * Drives Home's media download flow against the in-process server. Each test signs in through the
 * base class, opens the download chooser, and types a post link or a username into the input
 * dialog. It then checks the resulting dialogs, clipboard, started activities, toasts and files.
 * open() sets the shared `main` field, so open() must run before anything reads it. Saved media
 * lands in `folder`, which both the success toast and the file checks name.
 */
package ir.ixnotix.followerstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dialogs.Dialog;

import io.nivad.iab.Instagram.InstagramAPI;

import ir.ixnotix.followerstation.Main.Frag_Main_Home;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home's "Download Media": a post's media (PostViewer) and a user's stories (Story). */
public class DownloadTest extends AppTestBase {
    /**
     * Null until open() signs in and stores the activity here.
     */
    MainActivity main;
    /**
     * Where downloaded media is expected to appear; the success toast quotes this folder's
     * absolute path.
     */
    final File folder = new File(Application.getDownloadDirectory(), "Follower Station");

    /** Opens Home's download chooser, picks post (0) or story (1); returns the input dialog. */
    private Dialog open(int which) throws Exception {
        // Grants both storage permissions before sign-in, because the downloads in these tests
        // write files into `folder`.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        main = startSignedIn("ali", "ali123");
        // Page 1 of the main pager is Home, which holds the download card.
        MainActivity.pager.setCurrentItem(1);
        main.findViewById(R.id.home_dl_media).performClick();
        // The chooser is the latest dialog at this point; picking post or story opens the input
        // dialog that the next line returns.
        latestDialog().findViewById(which == 0 ? R.id.dialog_download_media_post : R.id.dialog_download_media_story).performClick();
        return latestDialog();
    }

    /**
     * Fills the input dialog's text field and submits it; the dialog stays usable, so wrongLinks
     * submits several values through it.
     */
    private static void type(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.dialog_input_text_text)).setText(text);
        d.getPositiveButton().performClick();
    }

    /** Waits for the post dialog and returns it. */
    private static Dialog post() throws Exception {
        // The post dialog is recognised by its postText view; until the answer arrives, the latest
        // dialog is another one and findViewById gives null.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestDialog().findViewById(R.id.postText) != null;
            }
        });
        return latestDialog();
    }

    @Test
    public void imagePostOpensFullScreen() throws Exception {
        // The short code is cut out even when the query string follows it with no slash, while the
        // link typed next has a slash before the query.
        assertEquals("BaLi01", PostViewer.getUrlName("https://www.instagram.com/p/BaLi01?igshid=abc"));
        type(open(0), "https://www.instagram.com/p/BaLi01/?igshid=abc");
        Dialog post = post();
        assertEquals("Sunset over the Caspian sea tonight", ((TextView) post.findViewById(R.id.postText)).getText().toString());
        assertEquals(View.GONE, post.findViewById(R.id.videoIcon).getVisibility());
        // copyText puts the caption on the clipboard, which the next lines read back.
        post.findViewById(R.id.copyText).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Sunset over the Caspian sea tonight", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // For an image post, download opens FullScreenImage rather than saving, passing the local
        // file path in the "Img" extra.
        post.findViewById(R.id.downloadMedia).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getStringExtra("Img").endsWith("files/ali_p1.jpg"));
        // Replays the captured intent into a fresh activity to show that it accepts the extra and
        // shows the image.
        FullScreenImage image = Robolectric.buildActivity(FullScreenImage.class, intent).setup().get();
        assertTrue(image.findViewById(R.id.full_screen_image_img).isShown());
    }

    @Test
    public void videoPostDownloaded() throws Exception {
        type(open(0), "https://www.instagram.com/p/BaLi02/");
        Dialog post = post();
        // A visible video icon marks a video post, whose download saves an .mp4 into `folder`.
        assertEquals(View.VISIBLE, post.findViewById(R.id.videoIcon).getVisibility());
        post.findViewById(R.id.downloadMedia).performClick();
        waitForToast("Media download successfully in folder : " + folder.getAbsolutePath());
        assertTrue(new File(folder, "ali_p2.mp4").length() > 0);
        // cancelled while the server holds the answer: no file and no message once it answers
        new File(folder, "ali_p2.mp4").delete();
        // Clearing toasts lets the assertNull below prove that the cancelled download showed no
        // message at all.
        ShadowToast.reset();
        // While answers are held the download stays pending, so the positive button of the latest
        // dialog (the wait) cancels it.
        server.hold(true);
        post.findViewById(R.id.downloadMedia).performClick();
        latestDialog().getPositiveButton().performClick();
        // Answers are released only after the cancel, and runLooperFor gives the late answer a
        // second to arrive and be ignored.
        server.hold(false);
        runLooperFor(1000);
        assertFalse(latestDialog().isShowing());
        assertFalse(new File(folder, "ali_p2.mp4").exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        // no server: the download fails
        server.stop();
        // With the server stopped, the request cannot connect, and the app reports the failure as
        // the error toast.
        post.findViewById(R.id.downloadMedia).performClick();
        waitForToast("Error To Download Media !");
    }

    @Test
    public void carouselAsksForSlide() throws Exception {
        type(open(0), "https://www.instagram.com/p/BaLi03/");
        // A carousel post first asks which slide to use; "2" picks the second slide, whose caption
        // and video icon are then checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestDialog().findViewById(R.id.inputDialogEditText) != null;
            }
        });
        answerDialog(R.id.inputDialogEditText, "2");
        Dialog post = post();
        assertEquals("Two from the trip", ((TextView) post.findViewById(R.id.postText)).getText().toString());
        assertEquals(View.VISIBLE, post.findViewById(R.id.videoIcon).getVisibility());
    }

    @Test
    public void wrongLinks() throws Exception {
        Dialog input = open(0);
        // Each check reuses the same input dialog: an empty link, an unknown code, and a code the
        // server treats as a private page.
        type(input, "");
        waitForToast("Please Enter Text");
        type(input, "https://www.instagram.com/p/ZZZZZZ/");
        waitForToast("There is no such post !");
        type(input, "https://www.instagram.com/p/a.b/");
        waitForToast("page is pv !");
        // a lost session: sign in again, and the wait closes
        InstagramAPI.getInstagramAPi().logout();
        type(input, "https://www.instagram.com/p/BaLi01/");
        waitForToast("Please sign in again");
        // After the sign-in toast the latest dialog, the wait, must have closed.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void storiesShownAndDownloaded() throws Exception {
        // Story mode takes a username; on success it starts the Story activity, which is caught
        // from the started-activity queue.
        type(open(1), "ali");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        // Story lists the items held in the static Frag_Main_Home.hash_story, which the request
        // filled, hence the size check of 2.
        Story story = Robolectric.buildActivity(Story.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) story.findViewById(R.id.list_story);
        assertEquals(2, Frag_Main_Home.hash_story.size());
        // The first story is an image and the second a video; clicking the video row saves it as
        // ali_s2.mp4.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.row_story_video).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.row_story_video).getVisibility());
        list.getChildAt(1).performClick();
        waitForToast("Media download successfully in folder : " + folder.getAbsolutePath());
        assertTrue(new File(folder, "ali_s2.mp4").length() > 0);
    }

    @Test
    public void privateAndUnknownUsers() throws Exception {
        Dialog input = open(1);
        type(input, "mina");
        waitForToast("Page Is Private !");
        type(input, "nobody_here");
        // An unknown username gets its own toast, distinct from the private-page one.
        waitForToast("چنین کاربری وجود ندارد !");
        // the stories request fails or is cut off: an error shows and the wait closes
        for (int code : new int[]{500, -1}) {
            // Reset on each pass; otherwise the same error toast left by the first pass would end
            // the second pass's wait at once.
            ShadowToast.reset();
            server.answer("/story/", code, "server error");
            type(input, "ali");
            waitForToast("خطا در دریافت استوری !");
            // In both the 500 and the -1 case, the wait dialog must be closed after the error.
            assertFalse(latestDialog().isShowing());
        }
    }
}
