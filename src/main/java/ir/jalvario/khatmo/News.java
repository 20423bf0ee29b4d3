/*
 * Shows the stored news items in a list. onCreate reads every row from LocalData.GetNews, unseen
 * first and newest first, into four index-aligned lists: rowid, title, content and seen flag. It
 * hands them to NewsAdapter, which renders the rows and marks items seen. The list's item click
 * listener shows the item's content in a toast. The LocalData is closed in onDestroy.
 */
package ir.jalvario.khatmo;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class News extends Activity {
    NewsAdapter adapter;
    LocalData localData;
    ListView listView;
    ArrayList<String> listItem, listItemPos, listItemSub;
    ArrayList<Boolean> listItemStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        localData = new LocalData(getApplicationContext());
        listView = (ListView) findViewById(R.id.listviewNews);
        // c is LocalData's shared cursor, so no other query on localData may run before this loop
        // finishes. localData.close releases it.
        Cursor c = localData.GetNews();
        listItem = new ArrayList<>();
        listItemSub = new ArrayList<>();
        listItemPos = new ArrayList<>();
        listItemStatus = new ArrayList<>();
        while (c.moveToNext()) {
            listItemPos.add(c.getString(0));
            listItem.add(c.getString(1));
            listItemSub.add(c.getString(2));
            // Column 3 is status. SeenNews writes it as '1', so the text "1" means seen.
            listItemStatus.add(c.getString(3).equals("1"));
        }

        adapter = new NewsAdapter(getApplicationContext(), listItem, listItemSub, listItemStatus, listItemPos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, final int position, long id) {
                Toast.makeText(getApplicationContext(), listItemSub.get(position), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        localData.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Swaps the default exit animation for a fade.
        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }
}
