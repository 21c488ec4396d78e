/*
 * Base Activity that starts the thread returned by getInitializer during onCreate and supplies a
 * shared options menu. The menu has a settings entry that opens EScrapPreferenceActivity and an
 * about entry that shows a dialog inflated from R.layout.about.
 */
package jp.brarilio.android.escrapfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * 基底クラス.
 * onCreate()メソッドの重い処理を別スレッドに移動するサポート.(AbstractActivityInitializer.javaを参照)
 */
public abstract class AbstractBaseActivity extends Activity {
    /**
     * Menu.NONE is 0 and Menu.FIRST is 1, so the two entries get distinct ids that
     * onOptionsItemSelected can switch on.
     */
    private static final int MENU_ABOUT = Menu.NONE;
    private static final int MENU_SETTINGS = Menu.FIRST;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AbstractActivityInitializer initializer = getInitializer();
        // Null means no background setup. Subclasses call super.onCreate first, so this thread
        // runs alongside the rest of the subclass's onCreate.
        if (initializer != null) initializer.start();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
        case MENU_ABOUT:
            showAboutDialog();
            break;
        case MENU_SETTINGS:
            intent = new Intent(this, EScrapPreferenceActivity.class);
            startActivity(intent);
            break;
        }

        // Every item, handled here or not, is still passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        addMenu(menu, MENU_SETTINGS, R.string.menu_settings, android.R.drawable.ic_menu_preferences);
        addMenu(menu, MENU_ABOUT, R.string.menu_about, android.R.drawable.ic_menu_info_details);

        return super.onCreateOptionsMenu(menu);
    }

    protected void addMenu(Menu menu, int id, int titleId, int iconId) {
        // Every item added this way uses group 0 and order 0.
        MenuItem item = menu.add(0, id, 0, titleId);
        item.setIcon(iconId);
    }

    private void showAboutDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View aboutView = inflater.inflate(R.layout.about, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(aboutView);
        dialog.show();
    }

    /**
     * Return the thread that onCreate should start, or null to skip it; a Thread can be started
     * only once, so each activity needs its own instance.
     */
    abstract protected AbstractActivityInitializer getInitializer();
}
