/*
 * Shows the saved history of texts as a list backed by a database cursor, and lets the user load
 * an entry back into the activity or delete it after confirming. open creates the database
 * adapter, queries every item and builds a CursorAdapter; each row tags its text view and delete
 * button with its item, and two shared listeners read that tag back. Deletion takes two steps: the
 * button stores the item in deleteItem, then the dialog's OK handler deletes it and refreshes the
 * list. open must run before close or getCursorAdapter is used.
 */
package com.appspot.swisscodemonkeys.leet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class HistoryPresenter {
    protected Cursor cursor;
    private CursorAdapter cursorAdapter;

    protected LeetDBAdapter db;
    /**
     * Holds the item picked for deletion between the button click and the dialog's OK, and is
     * cleared after deleting, so a second OK does nothing.
     */
    protected LeetHistoryItem deleteItem;
    private LeetActivity view;

    private View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // bindView sets the tag, so a view without a tag is not a bound row and the click is
            // ignored.
            LeetHistoryItem item = (LeetHistoryItem) v.getTag();
            if (item != null) {
                deleteItem = item;
                createDeleteDialog().show();
            }
        }
    };

    private View.OnClickListener textClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LeetHistoryItem item = (LeetHistoryItem) v.getTag();
            if (item != null) {
                Toast.makeText(view, "Loaded into Cool Texter.", Toast.LENGTH_SHORT).show();
                view.setTextFromLog(item.getText());
            }
        }
    };

    public HistoryPresenter(LeetActivity view) {
        this.view = view;
    }

    public void open() {
        db = new LeetDBAdapter(view);
        db.open();
        cursor = db.getAllItems();
        // One listener instance serves every row; the tag set on each view tells the listener
        // which item was clicked.
        cursorAdapter = new CursorAdapter(view, cursor) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                TextView textview = (TextView) view.findViewById(R.id.entry);
                LeetHistoryItem item = db.fromCursor(cursor, null);
                textview.setText(item.getText());
                textview.setTag(item);
                textview.setOnClickListener(textClick);
                ImageButton delete = (ImageButton) view.findViewById(R.id.historyDelete);
                delete.setOnClickListener(deleteClick);
                delete.setTag(item);
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.log_entry, null);
            }
        };
    }

    public void close() {
        cursor.close();
        db.close();
    }

    public void updateCursor() {
        if (cursor != null) {
            // requery refreshes the existing cursor in place, and the notify call makes the list
            // redraw from the new rows.
            cursor.requery();
            cursorAdapter.notifyDataSetChanged();
        }
    }

    public Dialog createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(view);
        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteItem != null) {
                    db.delete(deleteItem);
                    deleteItem = null;
                    // Refreshing right after the delete removes the row from the list.
                    updateCursor();
                    Toast.makeText(view, "Deleted text", Toast.LENGTH_SHORT).show();
                }
            }
        };
        Resources res = view.getResources();
        // The No button has a null listener, so it only dismisses the dialog.
        return builder.setTitle(res.getString(R.string.deleteDialog)).setMessage(
            res.getString(R.string.deleteFromHistory)).setPositiveButton(android.R.string.yes,
            okClick).setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_delete).create();
    }

    // Trivial getters -----------------------------------

    public ListAdapter getCursorAdapter() {
        // Stays null until open has run.
        return cursorAdapter;
    }

    public LeetDBAdapter getDb() {
        return db;
    }
}
