/*
 * Fetches the category XML, stores it as CATEGORIES_FILE and then fetches each category's icon
 * into a private file named by the category id. The answer is parsed before anything is written,
 * so an unreadable answer leaves the stored files as they were.
 */
package de.solrodor.solrodor.tasks;

import android.content.Context;
import android.os.AsyncTask;

import de.solrodor.solrodor.R;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.xmlparser.kategorien.Categories;
import de.solrodor.solrodor.xmlparser.kategorien.Category;

import java.io.FileOutputStream;

import org.simpleframework.xml.core.Persister;

/**
 * Downloads the categories into the file that H.readCategoriesFile reads, and each category's icon
 * into the internal file named by its id. Without an answer the stored ones stay.
 */
public class RefreshKategorienRequest extends AsyncTask<Void, Void, Boolean> {

    private final Context mContext;

    public RefreshKategorienRequest(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String xml = H.httpText(mContext.getString(R.string.server_url) + "kategorien", null);
        try {
            Categories categories = new Persister().read(Categories.class, xml, false);
            // Stored as the raw answer text, which readCategoriesFile parses again.
            write(H.CATEGORIES_FILE, xml.getBytes("UTF-8"));
            for (Category category : categories) {
                // A category with no icon URL, or whose icon can't be fetched, is skipped and
                // keeps any icon stored earlier.
                byte[] icon = category.getIcon() == null ? null : H.http(category.getIcon(), null);
                if (icon != null) {
                    write(String.valueOf(category.getId()), icon);
                }
            }
            return true;
        } catch (Exception e) {
            H.error("RefreshKategorienRequest: " + e);
            return false;
        }
    }

    private void write(String name, byte[] bytes) throws Exception {
        // MODE_PRIVATE replaces whatever the file held before.
        FileOutputStream out = mContext.openFileOutput(name, Context.MODE_PRIVATE);
        out.write(bytes);
        out.close();
    }
}
