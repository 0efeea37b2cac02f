package com.renlerel.dpstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.*;
import com.renlerel.activity.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.function.BooleanSupplier;
import models.DpItem;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps shared by the DP tests: the home page, the screen a tap opened, list rows, the stand-in's state. */
final class DpScreens {
    /** MainActivity with its home page loaded; activities it started itself are dropped. */
    static MainActivity home() throws Exception {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Loopers.idleUntil(() -> count(main, R.id.recyclerview_latest) > 0, 15000));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static int count(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The activity the last tap started (it must be of this class), built and set up. */
    static <T extends Activity> T opened(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void tapRow(RecyclerView list, int n) throws Exception {
        list.scrollToPosition(n);
        assertTrue(Loopers.idleUntil(() -> list.findViewHolderForAdapterPosition(n) != null, 3000));
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
    }

    /** The rows of a list's adapter (its "items" field): DpItems, ad views and the null footer. */
    static List<?> rows(RecyclerView list) throws Exception {
        Field f = list.getAdapter().getClass().getDeclaredField("items");
        f.setAccessible(true);
        return (List<?>) f.get(list.getAdapter());
    }

    static List<DpItem> dps(RecyclerView list) throws Exception {
        List<DpItem> r = new ArrayList<>();
        for (Object o : rows(list)) if (o instanceof DpItem) r.add((DpItem) o);
        return r;
    }

    /** Scrolls down until done holds (pages load on the way). */
    static void scrollUntil(RecyclerView list, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            list.scrollBy(0, 20000);
            Loopers.idleUntil(done, 1000);
        }
        assertTrue(done.getAsBoolean());
    }

    static JSONArray state(String key) {
        try {
            return new JSONObject(Backend.start().state()).getJSONArray(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
