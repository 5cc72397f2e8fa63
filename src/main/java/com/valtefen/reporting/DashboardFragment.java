/*
 * Shows the dashboard grid, which lists either the person's top-level services or, after a menu
 * with children is tapped, that menu's child entries, and forwards leaf taps to
 * DashboardActivity.onNavItemSelected. It registers itself as the activity's BackClick, so a back
 * press on the dashboard first leaves the submenu and only then finishes the activity, and it asks
 * the activity to switch the home button between MENU and BACK modes. While the fragment is
 * resumed, a CountDownTimer refreshes a code on a card and in a dialog every second, or shows the
 * profile picture when no code applies. A request with id 2 checks the app version when the view
 * is created.
 */
package com.valtefen.reporting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.valtefen.reporting.adapter.ChildMenuAdapter;
import com.valtefen.reporting.adapter.MenuAdapter;
import com.valtefen.reporting.core.AppUtility;
import com.valtefen.reporting.core.AsyncRequest;
import com.valtefen.reporting.core.SqLite;
import com.valtefen.reporting.emp.Profile;
import com.valtefen.reporting.model.Menu;
import com.valtefen.reporting.model.Person;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

import org.json.JSONObject;

public class DashboardFragment extends Fragment implements MenuAdapter.OnClickListenerMenu, ChildMenuAdapter.OnClickListenerChildMenu, DashboardActivity.BackClick, AsyncRequest.OnAsyncRequestComplete {
    private GridView gridView;
    private SqLite sqLite;
    /**
     * Non-null while a submenu is shown. It outlives the view, so onViewCreated restores the
     * submenu when the view is rebuilt from the back stack, and Back clears it.
     */
    private Menu menu;
    private MenuClickedListener menuClickedListener;
    private TextView textViewASP;
    private TextView textViewDialogASP;
    /**
     * Built once in init; showASP shows it and updateCode keeps its text current.
     */
    private AlertDialog alertDialog;
    /**
     * Null means no timer is running, and startCounter only creates a timer when this is null.
     */
    private CountDownTimer countDownTimer;
    private CardView cardViewASP;
    private CircleImageView circleImageView;

    void setMenuClickedListener(MenuClickedListener menuClickedListener) {
        this.menuClickedListener = menuClickedListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Objects.requireNonNull(getActivity()).setTitle("Dashboard");
        return init(inflater.inflate(R.layout.fragment_dashboard, container, false));
    }

    @SuppressLint("SetTextI18n")
    private View init(View view) {
        // Kept for the service list that onViewCreated and Back load.
        sqLite = new SqLite(getActivity());
        gridView = view.findViewById(R.id.gridVewList);
        ((DashboardActivity) Objects.requireNonNull(getActivity())).setBackClick(this);
        // A fragment restored after rotation was not built by the activity, so it takes the
        // activity as its listener here.
        setMenuClickedListener((DashboardActivity) getActivity());
        BottomNavigationView bottomNavigationView = view.findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);
        cardViewASP = view.findViewById(R.id.cardViewASP);
        // The throwaway FrameLayout parent with attachToRoot false gives the layout its params,
        // while only the dialog actually holds the view.
        View viewASP = ((LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.asp, new FrameLayout(getActivity()), false);
        textViewASP = view.findViewById(R.id.textViewASP);
        textViewDialogASP = viewASP.findViewById(R.id.textViewDialogASP);
        AlertDialog.Builder alertDialogBuilderASP = new AlertDialog.Builder(getActivity());
        alertDialogBuilderASP.setView(viewASP);
        alertDialogBuilderASP.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
        alertDialog = alertDialogBuilderASP.create();
        circleImageView = view.findViewById(R.id.circleImageView);
        // Request id 2 routes the reply to the version check in asyncResponse; the query carries
        // this app's package name.
        new AsyncRequest(this, getActivity(), "get", null, null, 2).execute("appversion?id=" + getActivity().getPackageName());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startCounter();
    }

    private void finishCounter() {
        // Cancels the timer and clears the field so that the next startCounter builds a new timer;
        // a second call does nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Stops the ticks while the dashboard is covered or in the background; onResume starts them
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        finishCounter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finishCounter();
    }

    private void startCounter() {
        if (countDownTimer == null) {
            // A 30-second countdown with 1-second ticks, so updateCode runs about once a second.
            // onFinish starts the same timer again, so it repeats until finishCounter cancels it.
            countDownTimer = new CountDownTimer(30000, 1000) {
                public void onTick(long millisUntilFinished) {
                    updateCode();
                }

                public void onFinish() {
                    countDownTimer.start();
                }
            }.start();
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateCode() {
        try {
            SqLite sqLite = new SqLite(getActivity());
            Person person = sqLite.getPerson();
            // The code appears only when the API key is not empty and ASP is enabled; it is
            // computed from the key by AppUtility.getCode on every tick.
            if (!person.getApiKey().equals("") && person.isASPEnable()) {
                cardViewASP.setVisibility(View.VISIBLE);
                circleImageView.setVisibility(View.GONE);
                textViewASP.setText(String.valueOf(AppUtility.getCode(person.getApiKey())));
                // The dialog text is refreshed on every tick as well, so an open dialog always
                // shows the current value.
                if (alertDialog != null)
                    textViewDialogASP.setText(String.valueOf(AppUtility.getCode(person.getApiKey())));
            } else {
                textViewASP.setText("N/A");
                cardViewASP.setVisibility(View.GONE);
                circleImageView.setVisibility(View.VISIBLE);
                try {
                    // A null or empty image, or one that fails to decode, shows the app logo.
                    if (person.getImage() != null && !person.getImage().equals("")) {
                        byte[] imageByteArray = Base64.decode((person.getImage()).getBytes(), Base64.DEFAULT);
                        circleImageView.setImageBitmap(BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length));
                    } else {
                        circleImageView.setImageResource(R.drawable.aks_logo);
                    }
                } catch (Exception ignored) {
                    circleImageView.setImageResource(R.drawable.aks_logo);
                }
            }
        } catch (Exception ignored) {
            // Any failure stops the timer, and onResume starts it again.
            finishCounter();
        }
    }

    @SuppressLint("NonConstantResourceId")
    private boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemAks:
                Person person = new SqLite(getActivity()).getPerson();
                // The code dialog takes priority over the profile; login types 'S' and 'P' get
                // neither when no code applies.
                if (!person.getApiKey().equals("") && person.isASPEnable())
                    showASP();
                else if (person.getLoginType() != 'S' && person.getLoginType() != 'P')
                    ((DashboardActivity) getActivity()).openFragment(Profile.newInstance(person.getLoginCode(), true));
                break;
            case R.id.itemUsers:
                ((DashboardActivity) Objects.requireNonNull(getActivity())).openFragment(new UsersFragment());
                break;
            case R.id.itemInfo:
                View viewVersion = ((LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.aboutus_dialog, new FrameLayout(getActivity()), false);
                TextView textViewVersion = viewVersion.findViewById(R.id.txtVersion);
                TextView txtWebsite = viewVersion.findViewById(R.id.txtWebsite);
                Linkify.addLinks(txtWebsite, Linkify.ALL);
                textViewVersion.setText("Version " + BuildConfig.VERSION_NAME);
                new AlertDialog.Builder(getActivity())
                        .setView(viewVersion)
                        .setPositiveButton("OK", (dialog, which) -> dialog.cancel()).show();
                break;
            case R.id.itemShare:
                Intent iShare = new Intent(Intent.ACTION_SEND);
                iShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                iShare.setType("text/plain");
                String shareBodyText = "Hey, check out AKS app at: https://play.google.com/store/apps/details?id=com.valtefen.reporting";
                iShare.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(iShare);
                break;
            case R.id.itemLogout:
                // Logout here only finishes the activity.
                Objects.requireNonNull(getActivity()).finish();
                break;
        }
        return false;
    }

    private void showASP() {
        // Shows the dialog only when it is not already on screen.
        if (alertDialog != null && !alertDialog.isShowing())
            alertDialog.show();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the view is rebuilt on return from another fragment, a submenu that was open comes
        // back with its title and BACK mode.
        if (menu != null) {
            ChildMenuAdapter childMenuAdapter = new ChildMenuAdapter(Objects.requireNonNull(getActivity()), menu.getChildMenu(), this);
            gridView.setAdapter(childMenuAdapter);
            Objects.requireNonNull(getActivity()).setTitle(menu.getMenuName());
            menuClickedListener.onOpenMenu();
        } else {
            MenuAdapter gridViewAdapter = new MenuAdapter(Objects.requireNonNull(getActivity()), sqLite.getPersonServiceList(), this);
            gridView.setAdapter(gridViewAdapter);
        }
    }

    @Override
    public void Back() {
        if (menu != null) {
            menu = null;
            MenuAdapter gridViewAdapter = new MenuAdapter(Objects.requireNonNull(getActivity()), sqLite.getPersonServiceList(), this);
            gridView.setAdapter(gridViewAdapter);
            menuClickedListener.onCloseMenu();
        } else
            Objects.requireNonNull(getActivity()).finish();
    }

    @Override
    public void onClickMenu(Menu menu) {
        // Only a menu with at least one child opens as a submenu; a null or empty child list sends
        // the menu to onNavItemSelected, which opens its named class.
        if (menu.getChildMenu() != null && menu.getChildMenu().size() > 0) {
            this.menu = menu;
            Objects.requireNonNull(getActivity()).setTitle(menu.getMenuName());
            ChildMenuAdapter childMenuAdapter = new ChildMenuAdapter(Objects.requireNonNull(getActivity()), menu.getChildMenu(), this);
            gridView.setAdapter(childMenuAdapter);
            menuClickedListener.onOpenMenu();
        } else {
            ((DashboardActivity) Objects.requireNonNull(getActivity())).onNavItemSelected(menu);
        }
    }

    @Override
    public void onClickChildMenu(Menu.ChildMenu childMenu) {
        ((DashboardActivity) Objects.requireNonNull(getActivity())).onNavItemSelected(childMenu);
    }

    @Override
    public void asyncResponse(String response, int requestId) {
        // On a true status, the first element of "data" supplies VersionCode, ForceUpdate and
        // WhatsNew to compareVersionCode, and missing fields read as 0 and false. On a false
        // status the message is toasted, and parse errors are ignored.
        switch (requestId) {
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        JSONObject jsonObjectData = jsonObject.getJSONArray("data").getJSONObject(0);
                        new AppUtility(getActivity()).compareVersionCode(jsonObjectData.optInt("VersionCode"), jsonObjectData.optBoolean("ForceUpdate"), jsonObjectData.optString("WhatsNew"));
                    } else
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
