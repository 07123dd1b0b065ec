package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The choices shown by the option picker. type says what is chosen (1 play mode, 2 questions,
 * 3 minutes, 4 and 5 question/time pairs) and is handed back with only and the chosen position.
 */
public class TestOptions implements Serializable {

    public int type;
    public String title;
    public String text;
    public boolean only;
    public ArrayList<Option> options = new ArrayList<>();

    public TestOptions(int type, String title, String text, boolean only) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.only = only;
    }

    public void addOption(Option option) {
        options.add(option);
    }

    /**
     * One row. icon is an image URL or null for a plain row. flag is the optional fifth
     * argument, set for the rows of the full play-mode list.
     */
    public static class Option implements Serializable {

        public String id;
        public String title;
        public String description;
        public String icon;
        public boolean flag = false;

        public Option(String id, String title, String description, String icon) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.icon = icon;
        }

        public Option(String id, String title, String description, String icon, boolean flag) {
            this(id, title, description, icon);
            this.flag = flag;
        }
    }
}
