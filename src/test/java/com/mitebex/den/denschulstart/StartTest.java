package com.mitebex.den.denschulstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitebex.den.denschulstart.database.CategoryHelper;
import com.mitebex.den.denschulstart.database.DbHelper;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTest {

    @Test
    public void firstStartUpdatesContentAndShowsHome() {
        start();

        View home = content().getView();
        for (int id : new int[]{R.id.item_1, R.id.item_2, R.id.item_3}) {
            assertTrue(((LinearLayout) home.findViewById(id)).getChildAt(0).isEnabled());
        }
        TextView banner = home.findViewById(R.id.text_off);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_demo).getVisibility());
        assertTrue(banner.getText().toString(), banner.getText().toString().contains("30"));
        assertEquals(2, new CategoryHelper(new DbHelper(activity).getDataBase()).getCategoryes().size());
        assertTrue(new File(App.getInstance().patch + "/lessons/upload/bild1.png").exists());
    }
}
