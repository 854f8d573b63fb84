/*
 * Builds its views in code on one vertical LinearLayout and uses one adapter for two modes: the
 * log file names, or one file's lines. The files array and the showLines flag tie the modes
 * together. showFiles refills both, onItemClick reads files[position] only while names are shown,
 * and back from the lines calls showFiles again. showList creates the adapter, so it must run
 * before showFiles or onItemClick.
 */
package com.valdelix.baselibrary.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Lists the log files written by LogRecordUtils, newest first, and a file's lines on tap (back
 * returns to the files). With ConfigureInfo.LOG_SHOW_PASSWORD the list opens only after the log
 * password is typed; the delete-all button is there only with ConfigureInfo.LOG_SHOW_DELETE_ALL.
 */
public class LogListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the password form first, then, after showList, the optional delete button above the
     * list.
     */
    private LinearLayout root;
    EditText passwordEt;
    Button deleteAllBtn;
    ListView logLv;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the order shown, so a tapped position picks the same file; showFiles replaces it.
     */
    private File[] files;
    /**
     * True while the adapter holds a file's lines instead of file names.
     */
    private boolean showLines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        setContentView(root);
        if (ConfigureInfo.LOG_SHOW_PASSWORD) {
            passwordEt = new EditText(this);
            passwordEt.setHint(R.string.log_password_hint);
            passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Button okBtn = new Button(this);
            okBtn.setText(android.R.string.ok);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed text must equal the string resource exactly; a wrong entry clears
                    // the field and keeps the form.
                    if (passwordEt.getText().toString().equals(getString(R.string.log_password))) {
                        showList();
                    } else {
                        passwordEt.setText("");
                    }
                }
            });
            root.addView(passwordEt);
            root.addView(okBtn);
        } else {
            showList();
        }
    }

    private void showList() {
        // Drops the password form so it does not stay above the list.
        root.removeAllViews();
        if (ConfigureInfo.LOG_SHOW_DELETE_ALL) {
            deleteAllBtn = new Button(this);
            deleteAllBtn.setText(R.string.log_delete_all);
            deleteAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the files of the last listing, then showFiles rereads the folder so
                    // the list shows what remains.
                    for (File file : files) {
                        file.delete();
                    }
                    showFiles();
                }
            });
            root.addView(deleteAllBtn);
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        logLv = new ListView(this);
        logLv.setAdapter(adapter);
        logLv.setOnItemClickListener(this);
        // Height 0 with weight 1 lets the list fill the space below the button.
        root.addView(logLv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        showFiles();
    }

    /** The file names are dates, so the names in reverse order put the newest first. */
    private void showFiles() {
        files = LogRecordUtils.getLogDir().listFiles();
        // listFiles gives null when the folder is missing or unreadable; an empty array lets the
        // sort and loop run with no rows.
        if (files == null) {
            files = new File[0];
        }
        // File.compareTo compares path names, so reversed it sorts the names descending.
        Arrays.sort(files, Collections.reverseOrder());
        showLines = false;
        adapter.clear();
        for (File file : files) {
            adapter.add(file.getName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are lines now, not files, so a tap has no file to open.
        if (showLines) {
            return;
        }
        showLines = true;
        adapter.clear();
        // If reading fails, the lines read so far stay and showLines stays true, so back still
        // returns to the names.
        try (BufferedReader reader = new BufferedReader(new FileReader(files[position]))) {
            String line;
            while ((line = reader.readLine()) != null) {
                adapter.add(line);
            }
        } catch (IOException e) {
            LogUtils.e("read log", e);
        }
    }

    @Override
    public void onBackPressed() {
        if (showLines) {
            showFiles();
        } else {
            super.onBackPressed();
        }
    }
}
