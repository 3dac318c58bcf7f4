package com.bribelia.trust.lovelab.navigationdrawer;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualLongClickListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.NavigationDrawerItems;
import com.bribelia.trust.lovelab.utilities.PermissionUtils;
import com.bribelia.trust.lovelab.utilities.PositionUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import java.util.List;

public class FragmentDrawer extends Fragment implements IndividualClickListener, IndividualLongClickListener {

    public static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";
    public static boolean mDrawerImageSet = false;
    private static Toolbar mainToolbar;
    private static ActionBarDrawerToggle mDrawerToggle;
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mRecyclerDrawer;
    private NavigationDrawerAdapter mAdapter;
    private View mContainer;
    private boolean mDrawerOpened = false;
    private View rootView;
    private int globalFailedVariable;

    /**
     * -100 means "use the default menu icon". setUp must have run first, because the toggle and
     * toolbar are static and are set only there. syncState comes before the icon change so the
     * icon set afterwards is the one that stays shown.
     */
    public static void setNavigationImage(int res) {

        mDrawerToggle.syncState();
        if (res != -100) {
            mainToolbar.setNavigationIcon(res);
        } else {
            mainToolbar.setNavigationIcon(R.drawable.ic_menu_black24x24);
        }

    }

    /**
     * A null drawable falls back to the default menu icon, like -100 in the int overload.
     */
    public static void setNavigationImage(Drawable res) {

        mDrawerToggle.syncState();
        if (res != null) {
            mainToolbar.setNavigationIcon(res);
        } else {
            mainToolbar.setNavigationIcon(R.drawable.ic_menu_black24x24);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static flag is reset each time a drawer fragment is created.
        mDrawerImageSet = false;
        mDrawerOpened = false;
        mUserLearnedDrawer = SharedPrefs.getBoolean(KEY_USER_LEARNED_DRAWER, false);

        // True only when the fragment is being recreated from saved state.
        mFromSavedInstanceState = (savedInstanceState != null);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mRecyclerDrawer = (RecyclerView) view.findViewById(R.id.drawerList);
        mAdapter = new NavigationDrawerAdapter(getActivity(), this, this);

        mRecyclerDrawer.setAdapter(mAdapter);
        mRecyclerDrawer.setLayoutManager(new LinearLayoutManager(getActivity()));

        globalFailedVariable = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer MainActivity may already have set these; only this fragment's own are cleared.
        if (mainToolbar != null && mainToolbar.getContext() == getActivity()) {
            mainToolbar = null;
            mDrawerToggle = null;
        }
    }

    private void yesLogOut() {
        PersistenceHelper.deleteAllPrefsData(true);
    }

    public List<NavigationDrawerItem> createDrawerItems(UserProfile user) {
        return NavigationDrawerItems.buildDrawerList(user);
    }

    /**
     * Returns null if the view has not been inflated yet.
     */
    public View getNavView() {
        View findByid = null;
        try {
            findByid = rootView.findViewById(R.id.drawerList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return findByid;
    }

    /**
     * Closes by gravity while openDrawer uses the container view. Both need setUp to have run.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mDrawerOpened = false;
    }

    public boolean isDrawerOpened() {
        return mDrawerOpened;
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mContainer);
        mDrawerOpened = true;
    }

    public void setNavDrawerItem(NavigationDrawerItem item) {
        if (item != null) {
            // Updates by the item's own fixed list position, not by where it was clicked.
            mAdapter.updateOneItem(item.getFixedPositionInList(), item);
        }
    }

    public void setNavDrawerItems(List<NavigationDrawerItem> data) {

        if (data != null) {
            mAdapter.setNavigationDrawerTabItems(data);
        }

    }

    /**
     * The toolbar and toggle are static, so each call replaces what the static setNavigationImage
     * methods act on. fragmentId must already exist in the activity's view tree.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mContainer = getActivity().findViewById(fragmentId);
        mainToolbar = toolbar;
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, mainToolbar,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawerOpened = false;

                AppLog.m("mDrawerOpened set to false in Fragment Drawer");
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mDrawerOpened = true;

                // Runs only on the first open ever, since the flag is persisted. The permission
                // request casts the host to MainActivity.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPrefs.save(KEY_USER_LEARNED_DRAWER, mUserLearnedDrawer);
                    PermissionUtils.getAllRequiredPermissions((MainActivity) getActivity());
                }

                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 (closed) to 1 (open), so alpha runs from 1 down to 0.5.
                // Halfway open, 1 - 0.5 / 2 gives 0.75.
                mainToolbar.setAlpha(1 - slideOffset / 2);

                // Any failure here, including a host that is not a MainActivity, is ignored so the
                // slide continues.
                try {
                    MainActivity act = (MainActivity) getActivity();
                    AccessibilityUtils.hideKeyboard(act);
                } catch (Exception e) {
                }

            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Posted so syncState runs after the DrawerLayout has laid out and restored its state. The
        // pink icon then replaces the toggle's default indicator.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
                setNavigationImage(R.drawable.ic_menu_pink24x24);
            }
        });


    }

    @Override
    public <T extends BaseResponse> void individualClicked(T item) {
    }

    @Override
    public <T extends BaseResponse> void individualLongClicked(final Object item, DataType DataType) {
        boolean isGuest;

        // A header takes precedence over a trademark, and a trademark over an item. A null flag
        // counts as false.
        if (DataType == DataType.NAVIGATIONDRAWERTABITEM) {


            NavigationDrawerItem drawerItem = (NavigationDrawerItem) item;

            Boolean header, trademark, Item;
            header = drawerItem.getHeader();
            if (header == null) header = false;
            Item = drawerItem.getItem();
            if (Item == null) Item = false;
            trademark = drawerItem.getTrademark();
            if (trademark == null) trademark = false;
            isGuest = SharedPrefs.getBoolean("is_guest_mode", false);

            if (header) {
                if (isGuest) {
                    AppLog.toast(getActivity(), "Click here to get verified");
                } else {
                    String userName = drawerItem.getName();
                    Integer trustLevel = drawerItem.getTrustLevel();
                    // A missing trust level is shown as 0.
                    if (trustLevel == null) trustLevel = 0;

                    if (userName != null) {

                        AppLog.toast(getActivity(), "This account belongs to " + userName + ". Your trust level is currently at " + trustLevel);

                    } else {
                        AppLog.toast(getActivity(), "Your Profile");

                    }

                }
            } else if (trademark) {
                AppLog.toast(getActivity(), "TradeMark");
            } else if (Item) {
                String title = drawerItem.getTitle();

                if (title != null) {
                    AppLog.toast(getActivity(), title);
                } else {
                    AppLog.toast(getActivity(), "Drawer Item");

                }
            }
        }

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T item, DataType DataType) {
    }

    @Override
    public void individualClicked(Object item, DataType DataType, int basePosition) {
        if (item != null && item instanceof NavigationDrawerItem) {
            NavigationDrawerItem reqItem = (NavigationDrawerItem) item;
            // reqItem is typed as NavigationDrawerItem, so this resolves to the generic
            // BaseResponse overload rather than back to this method. Items of any other type are
            // dropped.
            individualClicked(reqItem, DataType, basePosition);
        }
    }

    @Override
    public <T extends BaseResponse> void individualClicked(T item, DataType DataType, int basePosition) {

        boolean isGuest = false;
        boolean closeDrawer = false;
        if (DataType == DataType.NAVIGATIONDRAWERTABITEM) {

            isGuest = SharedPrefs.getBoolean("is_guest_mode", false);

            if (isGuest) {
                AppLog.m("Technically, this should never be called...");
            } else {

                boolean validPosition = PositionUtils.isValidPosition(basePosition);
                if (validPosition) {

                    // Positions 5, 3, 6 and 7 only switch the content. The drawer stays open and
                    // the selected tab is not changed. Every other valid position also marks its
                    // tab selected and closes the drawer.
                    if (basePosition == 5) {
                        final MainActivity act = (MainActivity) getActivity();
                        act.switchToDefault(basePosition);
                    } else if (basePosition == 3) {
                        final MainActivity act = (MainActivity) getActivity();
                        act.switchToDefault(basePosition);
                    } else if (basePosition == 6) {
                        final MainActivity act = (MainActivity) getActivity();
                        act.switchToDefault(basePosition);
                    } else if (basePosition == 7) {
                        final MainActivity act = (MainActivity) getActivity();
                        act.switchToDefault(basePosition);
                    } else {
                        final MainActivity act = (MainActivity) getActivity();
                        act.switchToDefault(basePosition);
                        NavigationDrawerItem opItem = (NavigationDrawerItem) item;

                        // marks the clicked tab as selected off the main thread
                        new TabSelectTask(opItem, basePosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        closeDrawer = true;

                    }
                }

            }
        }
        // Guest items always switch content and close the drawer. A guest-mode flag that does not
        // match is only logged.
        if (DataType == DataType.NAVIGATIONDRAWERTABITEM_GUEST) {

            NavigationDrawerItem opItem = (NavigationDrawerItem) item;
            isGuest = SharedPrefs.getBoolean("is_guest_mode", false);

            if (!isGuest) {
                AppLog.m("technically, this should never be called...");

            }
            final MainActivity act = (MainActivity) getActivity();
            act.switchToDefault(basePosition);
            closeDrawer = true;
        }

        if (closeDrawer) closeDrawer();
    }

    /**
     * Reads the adapter's list on a worker thread and clears every selection. The clicked item is
     * placed at its fixed position, so that position must be a valid index in the list. The list
     * goes back to the adapter on the main thread in onPostExecute.
     */
    private class TabSelectTask extends AsyncTask<Void, Void, Void> {
        private int pos;
        private NavigationDrawerItem item;
        List<NavigationDrawerItem> asyncList;

        TabSelectTask(NavigationDrawerItem item, int pos) {
            this.pos = pos;
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {

            asyncList = mAdapter.getNavigationDrawerTabItems();
            asyncList = NavigationDrawerItems.setAllSelectedToFalse(asyncList);
            item.setTabIsSelected(true);
            asyncList.set(item.getFixedPositionInList(), item);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mAdapter.setNavigationDrawerTabItems(asyncList);
        }
    }

}
