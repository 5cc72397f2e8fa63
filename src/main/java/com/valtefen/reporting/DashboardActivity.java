/*
 * Hosts the dashboard: it reads the stored person from SqLite, shows a rounded profile picture as
 * the toolbar's home button, and swaps fragments into the frame layout on a tagged back stack. The
 * home button's content description is switched between "MENU" and "BACK" by onOpenMenu and
 * onCloseMenu, and it decides whether a tap opens the profile or goes back. Menu items reach
 * onNavItemSelected, which trims the back stack down to its first entry and then starts an
 * activity or opens a fragment by class name. When only the first entry is left, a back press goes
 * to the registered BackClick, or finishes the activity when none is set.
 */
package com.valtefen.reporting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtefen.reporting.core.SqLite;
import com.valtefen.reporting.emp.Profile;
import com.valtefen.reporting.model.Menu;
import com.valtefen.reporting.model.Person;

public class DashboardActivity extends AppCompatActivity implements MenuClickedListener {

    /**
     * Rounded 60x60 toolbar icon, built once in onCreate and reused by onCloseMenu to restore the
     * home button after a submenu or fragment is closed.
     */
    private RoundedBitmapDrawable drawableProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setTitle("Dashboard");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The person is read once here, and the click lambda below captures it, so the profile
        // opened from the home button uses the login code as it was when the activity was created.
        SqLite sqLite = new SqLite(this);
        final Person person = sqLite.getPerson();
        toolbar.setNavigationOnClickListener(v -> {
            if (v instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) v;
                // The content description is the only state that tells the two modes apart; it is
                // set to "MENU" at the end of onCreate and then flipped by onOpenMenu and
                // onCloseMenu.
                if (imageButton.getContentDescription().equals("MENU")) {
                    // Login types 'S' and 'P' get no profile screen, so for them a tap in MENU
                    // mode does nothing.
                    if (person.getLoginType() != 'S' && person.getLoginType() != 'P')
                        openFragment(Profile.newInstance(person.getLoginCode(), true));
                } else if (imageButton.getContentDescription().equals("BACK")) {
                    onBackPressed();
                }
            }
        });
        // fragmentManager must be assigned before the first openFragment call below, because
        // isFragmentOpen reads it.
        fragmentManager = getSupportFragmentManager();
        DashboardFragment dashboardFragment = new DashboardFragment();
        dashboardFragment.setMenuClickedListener(this);
        // The dashboard becomes the first back stack entry, and onBackPressed and
        // onNavItemSelected treat a count of one as being on the dashboard.
        openFragment(dashboardFragment);
        try {
            // A non-empty Base64 image string is decoded and scaled to 60x60; a null or empty
            // string uses the app logo instead.
            if (person.getImage() != null && !person.getImage().equals("")) {
                byte[] imageByteArray = Base64.decode((person.getImage()).getBytes(), Base64.DEFAULT);
                Bitmap bp1 = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                Bitmap b_main2 = Bitmap.createScaledBitmap(bp1, 60, 60, true);
                drawableProfile = RoundedBitmapDrawableFactory.create(getResources(), b_main2);
            } else {
                Bitmap bitMap = ((BitmapDrawable) getResources().getDrawable(R.drawable.aks_logo)).getBitmap();
                Bitmap b_main2 = Bitmap.createScaledBitmap(bitMap, 60, 60, true);
                drawableProfile = RoundedBitmapDrawableFactory.create(getResources(), b_main2);
            }
            drawableProfile.setCornerRadius(50);
            drawableProfile.setAntiAlias(true);
        } catch (Exception ignored) {
            // Any failure above falls back to the same logo icon, for example invalid Base64, or
            // bytes that BitmapFactory cannot decode, which make it return null so that the
            // scaling call throws.
            Bitmap bitMap = ((BitmapDrawable) getResources().getDrawable(R.drawable.aks_logo)).getBitmap();
            Bitmap b_main2 = Bitmap.createScaledBitmap(bitMap, 60, 60, true);
            drawableProfile = RoundedBitmapDrawableFactory.create(getResources(), b_main2);
            drawableProfile.setCornerRadius(50);
            drawableProfile.setAntiAlias(true);
        }
        // This runs after the openFragment call above has already switched to BACK mode, so it
        // leaves the home button showing the profile icon in MENU mode while the dashboard is on
        // screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(drawableProfile);
            getSupportActionBar().setHomeActionContentDescription("MENU");
        }
    }

    private FragmentManager fragmentManager;

    /**
     * Replaces the frame content and pushes a back stack entry named by the fragment's tag, unless
     * the top entry already has that tag, so tapping the same screen twice does not stack
     * duplicates. Each real opening switches the home button to BACK mode.
     */
    public void openFragment(Fragment fragment) {
        if (!isFragmentOpen(fragment)) {
            String tag = createFragmentTag(fragment);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, fragment, tag);
            fragmentTransaction.addToBackStack(tag).commit();
            onOpenMenu();
        }
    }

    private boolean isFragmentOpen(Fragment fragment) {
        String tag = createFragmentTag(fragment);
        // Only the top entry is compared, so a fragment with the same tag that sits deeper in the
        // stack is opened again.
        if (fragmentManager.getBackStackEntryCount() != 0)
            if ((fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName()).equals(tag))
                return true;
        return false;
    }

    @SuppressWarnings("SameParameterValue")
    private String createFragmentTag(Fragment fragment) {
        // The tag is the canonical class name, a dash, and the arguments' toString. For example, a
        // UsersFragment without arguments gets "com.valtefen.reporting.UsersFragment-", so any two
        // instances of a class that has no arguments share a tag, while Profile instances with
        // different login codes do not.
        StringBuilder tag = new StringBuilder();
        tag.append(fragment.getClass().getCanonicalName());
        tag.append("-");
        if (fragment.getArguments() != null)
            tag.append(fragment.getArguments().toString());
        return tag.toString();
    }

    public void onNavItemSelected(Object object) {
        FragmentManager fm = getSupportFragmentManager();
        // Queues pops down to one entry: with 4 entries the loop runs for i = 4, 3 and 2, leaving
        // the dashboard. The count is read once, because popBackStack is asynchronous and would
        // not lower it inside the loop.
        for (int i = fm.getBackStackEntryCount(); i > 1; i--) {
            getSupportFragmentManager().popBackStack();
        }
        if (object != null) {
            try {
                // Menu and Menu.ChildMenu follow the same path; an object of any other type is
                // ignored.
                if (object instanceof Menu) {
                    try {
                        if (((Menu) object).getActivityName() != null) {
                            // Activity names are relative to com.valtefen.reporting, so "UsersFragment"
                            // resolves to com.valtefen.reporting.UsersFragment. An unknown name asks
                            // the user to update the app.
                            Class myClass = Class.forName("com.valtefen.reporting." + ((Menu) object).getActivityName());
                            try {
                                // The class is created through its public no-argument constructor.
                                // For an activity, the instance only provides its class to
                                // openActivity, and the system then creates the activity that is
                                // shown.
                                if (myClass.newInstance() instanceof Activity) {
                                    openActivity((Activity) myClass.newInstance());
                                } else if (myClass.newInstance() instanceof Fragment) {
                                    openFragment((Fragment) myClass.newInstance());
                                } else
                                    Toast.makeText(this, "This is not Activity or Fragment", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "Update Activity in menu", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // ClassNotFoundException from Class.forName means that the menu names a
                        // class that does not exist in this build.
                        if (e instanceof ClassNotFoundException)
                            Toast.makeText(this, "Update your application for this feature.", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (object instanceof Menu.ChildMenu) {
                    try {
                        if (((Menu.ChildMenu) object).getActivityName() != null) {
                            Class myClass = Class.forName("com.valtefen.reporting." + ((Menu.ChildMenu) object).getActivityName());
                            try {
                                if (myClass.newInstance() instanceof Activity) {
                                    openActivity((Activity) myClass.newInstance());
                                } else if (myClass.newInstance() instanceof Fragment) {
                                    openFragment((Fragment) myClass.newInstance());
                                } else
                                    Toast.makeText(this, "This is not Activity or Fragment", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(this, "Update Activity in menu", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        if (e instanceof ClassNotFoundException)
                            Toast.makeText(this, "Update your application for this feature.", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Any failure outside the inner handlers shows its message as a long toast.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openActivity(Activity activity) {
        // FLAG_ACTIVITY_CLEAR_TOP makes the system close the activities above that activity when
        // it already runs in this task, instead of stacking a second copy on top of them.
        if (activity != null) {
            try {
                Intent intent = new Intent(this, activity.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "Please update your app for this feature.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With more than one entry the top fragment is popped, and at exactly two the pop returns
        // to the dashboard, so the home button goes back to MENU mode. With one entry the
        // dashboard's BackClick decides what happens, and without a listener the activity
        // finishes.
        int i = fm.getBackStackEntryCount();
        if (i > 1) {
            getSupportFragmentManager().popBackStack();
            if (i == 2) {
                onCloseMenu();
            }
        } else if (backClick != null) {
            backClick.Back();
        } else
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Set by DashboardFragment when it builds its view, and null until then; only the latest
     * listener is kept.
     */
    private BackClick backClick;

    /**
     * Back handling that is delegated once only the dashboard entry remains on the back stack.
     */
    interface BackClick {
        void Back();
    }

    public DashboardActivity() {
    }

    public void setBackClick(BackClick backClick) {
        this.backClick = backClick;
    }

    @Override
    public void onCloseMenu() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(drawableProfile);
            getSupportActionBar().setHomeActionContentDescription("MENU");
            setTitle("Dashboard");
        }
    }

    @Override
    public void onOpenMenu() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            getSupportActionBar().setHomeActionContentDescription("BACK");
        }
    }
}
