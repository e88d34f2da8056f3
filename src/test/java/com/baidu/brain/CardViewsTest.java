/*
 * Checks that CardController.generateView builds the view kind picked by the card's template id,
 * fills its text fields from the card's elements, and wires clicks to the ActionListener. The
 * framework is started before each test; the view ids come from ViewIds.
 */
package com.baidu.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.brain.card.ActionListener;
import com.baidu.brain.card.CardController;
import com.baidu.brain.support.TokenHolder;
import com.baidu.brain.viewgenerator.ViewIds;
import com.baidu.brain.viewgenerator.banner.BannerAdView;
import com.baidu.brain.viewgenerator.banner.EventCardView;
import com.baidu.brain.viewgenerator.banner.FunCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** CardController.generateView, as the scan finish page calls it, for the three card kinds. */
@RunWith(RobolectricTestRunner.class)
public class CardViewsTest {
    private Context context;
    /**
     * Counts onAction calls; JUnit makes a new instance per test method, so each test starts at 0.
     */
    private int actions;
    private final ActionListener listener = new ActionListener() {
        @Override
        public void onAction() {
            actions++;
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BrainTestSupport.startFramework();
    }

    @After
    public void tearDown() {
        // The language setting is static, so clearing it keeps the "fr" of one test from affecting
        // the tests after it.
        TokenHolder.LanguageConfig.setLanguage(null);
    }

    /**
     * Casts to TextView, so an id that names another view kind throws ClassCastException, and a
     * missing id throws NullPointerException.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerCardShowsTitleTextAndActionAndItsClickReachesTheListener() {
        // Template "dugenad" yields a BannerAdView; the DOWNLOAD action is attached to element a1.
        TestCard card = new TestCard("101", "b", "du", "dugenad")
                .res("t1", "title", "all", "Phone Booster")
                .res("d1", "des", "all", "Frees memory in one tap")
                .res("a1", "actiontext", "all", "Install")
                .action("a1", "DOWNLOAD", "<action><pkg>com.example.booster</pkg></action>");

        View view = CardController.getInstance(context).generateView("1", card, listener);

        assertTrue(view instanceof BannerAdView);
        assertEquals("Phone Booster", text(view, ViewIds.brainAdAppTitle));
        assertEquals("Frees memory in one tap", text(view, ViewIds.brainAdAppDescription));
        assertEquals("Install", text(view, ViewIds.brainAdDownloadContent));
        // The card has no img element, so the image view is GONE.
        assertEquals(View.GONE, view.findViewById(ViewIds.brianAdImage).getVisibility());

        view.findViewById(ViewIds.brainAdDownloadBtn).performClick();
        // Idling the main looper runs anything the click posted, so the listener count is checked
        // after it.
        ShadowLooper.idleMainLooper();
        assertEquals(1, actions);
    }

    @Test
    public void eventCardShowsItsTitleInTheCurrentLanguage() {
        // The language is set before the view is built; element t1 holds an "all" value and a "fr"
        // value, and the French one must be chosen.
        TokenHolder.LanguageConfig.setLanguage("fr");
        TestCard card = new TestCard("102", "e", "du", "duecm")
                .res("t1", "title", "all", "Weekly scan report")
                .res("t1", "title", "fr", "Rapport hebdomadaire");

        View view = CardController.getInstance(context).generateView("1", card, listener);

        assertTrue(view instanceof EventCardView);
        assertEquals("Rapport hebdomadaire", text(view, ViewIds.brainEventDownloadContent));
    }

    @Test
    public void functionCardShowsTitleAndTextAndBindViewRefillsIt() {
        TestCard card = new TestCard("103", "f", "du", "dufunin")
                .res("t1", "title", "all", "Wi-Fi Security")
                .res("d1", "des", "all", "Check the network you are on")
                .res("a1", "actiontext", "all", "Check");
        CardController controller = CardController.getInstance(context);

        View view = controller.generateView("1", card, listener);

        assertTrue(view instanceof FunCardView);
        assertEquals("Wi-Fi Security", text(view, ViewIds.brainFunTitle));
        assertEquals("Check the network you are on", text(view, ViewIds.brainFunDes));
        assertEquals("Check", text(view, ViewIds.brainFunDownloadContent));

        // Same id and template but only a title; bindView returns true and rewrites the existing
        // view's title.
        TestCard update = new TestCard("103", "f", "du", "dufunin")
                .res("t1", "title", "all", "Wi-Fi Security (2)");
        assertTrue(controller.bindView(context, view, update, listener));
        assertEquals("Wi-Fi Security (2)", text(view, ViewIds.brainFunTitle));
    }

    @Test
    public void elementWithoutActionIsNotClickableAndUnknownTemplateGivesNoView() {
        TestCard card = new TestCard("104", "f", "du", "dufunin")
                .res("t1", "title", "all", "Antivirus")
                .action("t1", "NO_ACTION", "<action/>");
        View view = CardController.getInstance(context).generateView("1", card, listener);
        assertTrue(!view.findViewById(ViewIds.brainFunTitle).hasOnClickListeners());

        // An unknown template id gives null instead of a view or an exception.
        assertNull(CardController.getInstance(context).generateView("1",
                new TestCard("105", "f", "du", "nosuchtemplate"), listener));
        // a card id that is not a number still gives its view
        assertTrue(CardController.getInstance(context).generateView("1",
                new TestCard("card-106", "f", "du", "dufunin").res("t1", "title", "all", "Antivirus"), listener) instanceof FunCardView);
    }
}
