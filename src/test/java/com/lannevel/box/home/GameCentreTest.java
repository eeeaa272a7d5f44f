/*
 * Drives the game centre list under Robolectric. A JSON array of six sections is parsed into
 * GameListBean items, handed to a GameCenterAdapter through an anonymous ListLoader, and shown on
 * a two-column staggered grid that is laid out by hand. The test checks which row kind and text
 * each section style gets, and which launch intent a click on each game type builds. It then
 * follows the more and history buttons into their activities, which read from the BackendServer
 * started first and stopped in finally.
 */
package com.lannevel.box.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.appbox.retrofithttp.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.lannevel.box.R;
import com.lannevel.box.backend.BackendServer;
import com.lannevel.box.base.baseloader.ListLoader;
import com.lannevel.box.home.app.AppCenterDetailActivity;
import com.lannevel.box.home.app.AppHistoryActivity;
import com.lannevel.box.home.game.adapter.GameCenterAdapter;
import com.lannevel.box.home.game.entry.GameCenterEntry.DataBean.GameListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameCentreTest {

    /**
     * Six sections in list order, one for each style the adapter tells apart; small and big hold
     * nested data arrays, last_use holds last_use_list, and Tetris appears both as a top row and
     * as a last-used entry.
     */
    private static final String GAMES = "["
            + "{style:'rectangle',type:'quick_app',name:'Tetris',id:'1',real_id:'com.q.tetris',deeplink:'hap://app/com.q.tetris',desc:'blocks'},"
            + "{style:'square',type:'applet',name:'Chess',id:'2',real_id:'swan_chess',link_url:'baiduboxapp://swan/swan_chess',desc:'board'},"
            + "{style:'small',name:'Hot',data:[{type:'applet',name:'Go',id:'3',real_id:'swan_go',link_url:'baiduboxapp://swan/swan_go'},"
            + "{type:'quick_app',name:'Snake',id:'4',deeplink:'hap://app/com.q.snake'}]},"
            + "{style:'big',name:'New',data:[{type:'quick_app',name:'Maze',id:'5',desc:'find the way',deeplink:'hap://app/com.q.maze'}]},"
            + "{style:'title',name:'All games'},"
            + "{style:'last_use',last_use_list:[{type:'quick_app',name:'Tetris',id:'1',deeplink:'hap://app/com.q.tetris'}]}]";

    @Test
    public void gameCentreBindsEachStyleLaunchesAndOpensMoreAndHistory() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The anonymous TypeToken subclass carries the generic List<GameListBean> type, which
            // a plain class literal cannot express.
            List<GameListBean> games = GsonUtils.getGson().fromJson(GAMES, new TypeToken<List<GameListBean>>() {}.getType());
            // Double-brace initialiser: the anonymous ListLoader fills its inherited items list at
            // construction, so the adapter sees loaded data without any fetch.
            ListLoader<GameListBean> loader = new ListLoader<GameListBean>() {{
                items.addAll(games);
            }};
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            list.setAdapter(new GameCenterAdapter(activity, loader));
            activity.setContentView(list);
            // Without this forced measure and layout no rows are bound, and
            // findViewHolderForAdapterPosition would return null for every position.
            layout(list);

            // one row kind per style: rectangle, square, small, big, title, anything else
            Class<?>[] kinds = {GameCenterAdapter.LargeGameViewHolder.class, GameCenterAdapter.GameItemViewHolder.class,
                    GameCenterAdapter.HorizontalSectionViewHolder.class, GameCenterAdapter.GridSectionViewHolder.class,
                    GameCenterAdapter.NameViewHolder.class, GameCenterAdapter.ListSectionViewHolder.class};
            // Position i is the i-th section of GAMES, so the kinds array must follow the JSON
            // order; last_use lands in the catch-all ListSectionViewHolder.
            for (int i = 0; i < kinds.length; i++) {
                assertEquals(kinds[i], list.findViewHolderForAdapterPosition(i).getClass());
            }
            View large = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Tetris", text(large, R.id.tv_name));
            assertEquals("blocks", text(large, R.id.tv_desc));
            assertEquals("All games", text(list.findViewHolderForAdapterPosition(4).itemView, R.id.tv_name));
            // Both the small and the big row host a nested RecyclerView under the same id; its
            // children exist only because the outer layout pass also laid out these inner lists.
            RecyclerView hotRow = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.hot_recycler);
            // Hot holds Go then Snake, so it has two children and child 1 is Snake.
            assertEquals(2, hotRow.getChildCount());
            assertEquals("Snake", text(hotRow.getChildAt(1), R.id.tv_name));
            RecyclerView newGrid = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.hot_recycler);
            assertEquals("find the way", text(newGrid.getChildAt(0), R.id.tv_desc));
            View lastUse = list.findViewHolderForAdapterPosition(5).itemView;
            assertEquals(1, ((RecyclerView) lastUse.findViewById(R.id.item_recycler)).getChildCount());

            // a quick app opens through its deeplink, an applet through its link; both go to history
            large.performClick();
            // Clicking the large Tetris row starts an ACTION_VIEW whose data is the quick app's
            // deeplink.
            Intent quickApp = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, quickApp.getAction());
            assertEquals("hap://app/com.q.tetris", quickApp.getDataString());
            // Child 0 of the Hot row is Go, an applet, so its link_url rather than a deeplink
            // becomes the intent data.
            hotRow.getChildAt(0).performClick();
            assertEquals("baiduboxapp://swan/swan_go", shadowOf(app).getNextStartedActivity().getDataString());

            // more opens the section's list from the server
            list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_more).performClick();
            // The same intent is replayed into a built AppCenterDetailActivity so that its extras
            // reach onCreate.
            Intent more = shadowOf(activity).getNextStartedActivity();
            assertEquals(AppCenterDetailActivity.class.getName(), more.getComponent().getClassName());
            AppCenterDetailActivity detail = Robolectric.buildActivity(AppCenterDetailActivity.class, more).setup().get();
            RecyclerView detailList = detail.findViewById(R.id.recycler);
            // The detail screen loads in the background; waitFor pumps the main looper until the
            // adapter is attached.
            waitFor(() -> detailList.getAdapter() != null);
            // The section name travels as the name parameter of the first game/app_list call and
            // also becomes the screen title.
            assertEquals("Hot", backend.calls("game/app_list").get(0).params.get("name"));
            assertEquals("Hot", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(2, detailList.getAdapter().getItemCount());

            // history opens the last used apps, the latest first
            lastUse.findViewById(R.id.img_more).performClick();
            // History shows two entries although last_use_list held one: the Tetris and Go clicks
            // above were both recorded, and Go, clicked last, comes first.
            Intent history = shadowOf(activity).getNextStartedActivity();
            assertEquals(AppHistoryActivity.class.getName(), history.getComponent().getClassName());
            AppHistoryActivity historyActivity = Robolectric.buildActivity(AppHistoryActivity.class, history).setup().get();
            RecyclerView historyList = historyActivity.findViewById(R.id.recycler);
            // The history list also needs a manual layout before getChildAt returns any rows.
            layout(historyList);
            assertEquals(2, historyList.getAdapter().getItemCount());
            assertEquals("Go", text(historyList.getChildAt(0), R.id.tv_name));
            assertEquals("Tetris", text(historyList.getChildAt(1), R.id.tv_name));
        } finally {
            backend.stop();
        }
    }

    /**
     * Fixed EXACTLY specs of 1080 by 4000 pixels give the view a real size and enough height for
     * all six sections to be bound at once.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 500 rounds, idling the main looper and sleeping 20 ms in each, so background
     * work has about ten seconds to post its result before the final assert fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
