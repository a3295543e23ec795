/*
 * Tests the news page inside MainActivity. openNewsPage starts MainActivity on page 1 through
 * MainActivity.launch. findPage then takes the fragment tagged "page1" and waits for its child
 * INFOFragment to have a view, which is the article ListView. Tests compare rows and detail texts
 * with the server's articles and switch pages with the tabs. findPage has to run again after a
 * recreate, because the activity, page and list fields still point at the old instances.
 */
package com.talrivex.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.fragment.NewsHomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NewsPageTest extends ServerTestBase {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NewsHomeFragment page;
    private ListView list;

    private void openNewsPage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.launch(from, 1, null);
        // Starts MainActivity with the very Intent that launch produced, so its extras are exactly
        // the ones launch set.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        findPage();
    }

    private void findPage() {
        activity = controller.get();
        page = (NewsHomeFragment) activity.getSupportFragmentManager().findFragmentByTag("page1");
        // child is checked twice because the fragment can be added before its view exists.
        waitFor(() -> child("INFOFragment") != null && child("INFOFragment").getView() != null);
        list = (ListView) child("INFOFragment").getView();
    }

    private Fragment child(String tag) {
        return page.getChildFragmentManager().findFragmentByTag(tag);
    }

    private String title(int row) {
        return ((TextView) list.getChildAt(row).findViewById(android.R.id.text1)).getText().toString();
    }

    private String article(int index, String key) {
        return server.data().getAsJsonArray("articles").get(index).getAsJsonObject().get(key).getAsString();
    }

    @Test
    public void listShowsArticlesAndTapShowsDetailUntilBack() {
        openNewsPage();
        // The server holds three articles at the start.
        waitFor(() -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(article(i, "title"), title(i));
        }
        // Taps row 1; the detail must then show article 1's content and title.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> child("NewsDetailFragment") != null && child("NewsDetailFragment").getView() != null
                && article(1, "content").equals(text(R.id.news_content)));
        assertEquals(article(1, "title"), text(R.id.news_title));
        // The list is hidden, not removed, while the detail shows, so back returns to the same
        // list.
        assertTrue(child("INFOFragment").isHidden());

        activity.onBackPressed();
        waitFor(() -> child("NewsDetailFragment") == null);
        assertFalse(child("INFOFragment").isHidden());
        assertEquals(article(1, "title"), title(1));
        // Back closes the detail instead of finishing the activity.
        assertFalse(activity.isFinishing());
    }

    private String text(int id) {
        return ((TextView) child("NewsDetailFragment").getView().findViewById(id)).getText().toString();
    }

    @Test
    public void switchingPagesHidesAndShowsThemAndTheNewsTabReloads() {
        openNewsPage();
        waitFor(() -> list.getChildCount() == 3);
        JsonObject added = new JsonObject();
        added.addProperty("id", "A9");
        added.addProperty("title", "新文章");
        added.addProperty("content", "正文");
        added.addProperty("createDate", System.currentTimeMillis());
        // The article is added before the tabs are switched, so it can appear only through the
        // reload when the news tab comes back.
        server.data().getAsJsonArray("articles").add(added);
        activity.findViewById(R.id.tab_quotation).performClick();
        // Switching tabs hides page1 rather than removing it, so the same page object and list
        // come back.
        assertTrue(page.isHidden());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("page0"));
        activity.findViewById(R.id.tab_news).performClick();
        assertFalse(page.isHidden());
        assertTrue(activity.findViewById(R.id.tab_news).isSelected());
        waitFor(() -> list.getChildCount() == 4);
        // The added article shows in the top row.
        assertEquals("新文章", title(0));
    }

    @Test
    public void recreatingTheActivityKeepsOneNewsList() {
        openNewsPage();
        controller.recreate();
        findPage();
        // Recreating must not add a second child list to the page.
        assertEquals(1, page.getChildFragmentManager().getFragments().size());
    }
}
