/*
 * Holds a list of control elements together with a width and height. It finds an element by id and
 * writes the elements' placement to controls.json in the app's files directory as indented JSON.
 * Saving goes through a temporary file that is renamed over the target.
 */
package app.ui;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class ControlLayout {
    public final ArrayList elements;
    public final float width;
    public final float height;
    public ControlLayout(ArrayList elements, float width, float height) {
        this.elements=elements;
        this.width = width;
        this.height = height;
    }

    /**
     * Walks the list in order and returns the first element whose id equals the argument; when
     * nothing matches, including on an empty list, it returns null.
     */
    public final ControlElement findElement(String id) {
        Iterator it = elements.iterator();
        while (true) {
            Object element=null;
            if (it.hasNext()) {
                element = it.next();
                if (!((ControlElement)element).id.equals(id)) {
                    continue;
                }
            }
            return (ControlElement) element;
        }
    }

    public final void save(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            File target = new File(context.getFilesDir(), "controls.json");
            File partFile = new File(context.getFilesDir(), "controls.json.part");
            FilesKt.writeText(partFile, toJson(), Charsets.UTF_8);
            // If the rename fails, the JSON is built again and written straight to controls.json,
            // then the temporary file is removed; any exception anywhere abandons the save without
            // a report.
            if (!partFile.renameTo(target)) {
                FilesKt.writeText(target, toJson(), Charsets.UTF_8);
                partFile.delete();
            }
        }
        catch (Throwable unused) { }
    }

    public final String toJson() throws JSONException {
        JSONArray array = new JSONArray();
        // Only the id and the mutable placement, visibility and toggle fields are written; kind,
        // value, label and the layout's width and height are not stored.
        for (ControlElement element : (ArrayList<ControlElement>) this.elements) {
            JSONObject entry = new JSONObject();
            entry.put("id", element.id);
            entry.put("x", element.xFrac);
            entry.put("y", element.yFrac);
            entry.put("size", element.sizeDp);
            entry.put("alpha", element.alpha);
            entry.put("visible", element.visible);
            entry.put("toggle", element.toggle);
            array.put(entry);
        }
        JSONObject root = new JSONObject();
        // The format number 6 is stored beside the array, and toString(2) indents each nested
        // level by two spaces.
        root.put("version", 6);
        root.put("elements", array);
        String json = root.toString(2);
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }
    }
