/*
 * Holds the parsed category list and answers lookups by id over it, through a custom index-based
 * iterator and direct position access.
 */
package de.solrodor.solrodor.xmlparser.kategorien;

import java.util.ArrayList;
import java.util.Iterator;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of the category list. The list is null when the document has no entries; getCategories
 * creates it, and the iterator and the searches treat null as empty.
 */
@Root
public class Categories implements Iterable<Category> {
    private static final long serialVersionUID = -3419658603474832729L;

    /**
     * Inline means the category elements sit directly under the root without a wrapping list
     * element.
     */
    @ElementList(inline = true)
    private ArrayList<Category> categories;

    public ArrayList<Category> getCategories() {
        if (categories == null) categories = new ArrayList<Category>();
        return categories;
    }


    /**
     * Linear scan that stops at the first match; returns false when the list was never created.
     */
    public boolean checkCategoryIdExists(int categoryId) {
        boolean exists = false;
        if (categories != null) {
            for (Category c : categories) {
                if (c.getId() == categoryId) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    @Override
    public Iterator<Category> iterator() {
        return new Iterator<Category>() {
            int currentIndex = 0;

            @Override
            public boolean hasNext() {
                return categories != null && currentIndex < categories.size();
            }

            @Override
            public Category next() {
                // Does not check hasNext, so calling past the end throws from the list.
                return categories.get(currentIndex++);
            }

            @Override
            public void remove() {
                // Removes the element last returned by next()
                categories.remove(--currentIndex);
            }
        };
    }

    /**
     * size and get, unlike the other members, need the list to exist; call getCategories first if
     * it may be null.
     */
    public int size() {
        return categories.size();
    }

    public Category get(int position) {
        return categories.get(position);
    }

    /**
     * Returns the first category with that id, or null when none matches or the list is absent.
     */
    public Category getById(int id) {
        if (categories != null) {
            for (Category c : categories) {
                if (c.getId() == id) {
                    return c;
                }
            }
        }
        return null;
    }

}
