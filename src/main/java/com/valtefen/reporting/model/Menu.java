/*
 * Describes a two-level navigation menu in which each Menu carries its name, ID, image and target
 * fields plus a list of ChildMenu entries. ChildMenu entries are built the same way but have no
 * children of their own. Both classes are plain mutable beans whose fields are read and replaced
 * only through getters and setters. Only the three-argument Menu constructor creates the child
 * list; an object made with the no-argument constructor has a null child list until setChildMenu
 * is called.
 */
package com.valtefen.reporting.model;

import java.util.ArrayList;

public class Menu {
    private String MenuName;
    private String NavigateURL;
    private String ActivityName;
    private String Image;
    private int MenuID;
    private int AppId;

    private int AssociatedApp;
    private int DrawableRes;

    public int getAppId() {
        return AppId;
    }

    public void setAppId(int appId) {
        AppId = appId;
    }

    public int getDrawableRes() {
        return DrawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        DrawableRes = drawableRes;
    }

    public ArrayList<ChildMenu> getChildMenu() {
        return childMenu;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up in
     * this menu. Passing null leaves the menu with no list.
     */
    public void setChildMenu(ArrayList<ChildMenu> childMenu) {
        this.childMenu = childMenu;
    }

    public int getAssociatedApp() {
        return AssociatedApp;
    }

    public void setAssociatedApp(int associatedApp) {
        AssociatedApp = associatedApp;
    }

    private ArrayList<ChildMenu> childMenu;

    /**
     * Starts with an empty, modifiable child list and an app ID of 0; the navigation URL, activity
     * name and image stay null until set.
     */
    public Menu(String MenuName, int MenuID, int DrawableRes){
        this.MenuName = MenuName;
        this.MenuID = MenuID;
        this.AppId = 0;
        this.DrawableRes = DrawableRes;
        this.childMenu = new ArrayList<>();
    }
    /**
     * Leaves every field at its Java default: null strings, zero ints and a null child list.
     */
    public Menu(){
    }
    public String getMenuName() {
        return MenuName;
    }

    public void setMenuName(String menuName) {
        MenuName = menuName;
    }

    public String getNavigateURL() {
        return NavigateURL;
    }

    public void setNavigateURL(String navigateURL) {
        NavigateURL = navigateURL;
    }

    public String getActivityName() {
        return ActivityName;
    }

    public void setActivityName(String activityName) {
        ActivityName = activityName;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public int getMenuID() {
        return MenuID;
    }

    public void setMenuID(int menuID) {
        MenuID = menuID;
    }

    /**
     * Static nested class, so a ChildMenu can be created without an enclosing Menu instance.
     */
    public static class ChildMenu{
        private String MenuName;
        private String NavigateURL;
        private String ActivityName;
        private String Image;
        private int MenuID;
        private int AppId;

        private int AssociatedApp;
        private int DrawableRes;

        public int getAppId() {
            return AppId;
        }

        public void setAppId(int appId) {
            AppId = appId;
        }

        public int getDrawableRes() {
            return DrawableRes;
        }

        public void setDrawableRes(int drawableRes) {
            DrawableRes = drawableRes;
        }

        public int getAssociatedApp() {
            return AssociatedApp;
        }

        public void setAssociatedApp(int associatedApp) {
            AssociatedApp = associatedApp;
        }



        /**
         * Sets only the name and activity; the URL and image remain null, and the numeric fields,
         * including the drawable resource, stay 0.
         */
        public ChildMenu(String MenuName, String ActivityName){
            this.MenuName = MenuName;
            this.ActivityName = ActivityName;
            this.AppId = 0;
        }
        public ChildMenu(){
        }
        public String getMenuName() {
            return MenuName;
        }

        public void setMenuName(String menuName) {
            MenuName = menuName;
        }

        public String getNavigateURL() {
            return NavigateURL;
        }

        public void setNavigateURL(String navigateURL) {
            NavigateURL = navigateURL;
        }

        public String getActivityName() {
            return ActivityName;
        }

        public void setActivityName(String activityName) {
            ActivityName = activityName;
        }

        public String getImage() {
            return Image;
        }

        public void setImage(String image) {
            Image = image;
        }

        public int getMenuID() {
            return MenuID;
        }

        public void setMenuID(int menuID) {
            MenuID = menuID;
        }
    }
}
