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
    public ControlLayout(ArrayList controls, float width, float height) {
        this.elements=controls;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the first element whose id matches, or null once the iterator runs out.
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
            // The .part file is renamed over controls.json. If the rename fails, the target is
            // produced directly from toJson and the .part file is deleted.
            File target = new File(context.getFilesDir(), "controls.json");
            File tmpFile = new File(context.getFilesDir(), "controls.json.part");
            FilesKt.writeText(tmpFile, toJson(), Charsets.UTF_8);
            if (!tmpFile.renameTo(target)) {
                FilesKt.writeText(target, toJson(), Charsets.UTF_8);
                tmpFile.delete();
            }
        }
        catch (Throwable unused) { }
    }

    public final String toJson() throws JSONException {
        JSONObject root;
        JSONArray elements = new JSONArray();
        // Only id, position, size, alpha, visible and toggle are stored; kind, value and label are
        // not.
        for (ControlElement element : (ArrayList<ControlElement>) this.elements) {
            JSONObject obj = new JSONObject();
            obj.put("id", element.id);
            obj.put("x", element.xFrac);
            obj.put("y", element.yFrac);
            obj.put("size", element.sizeDp);
            obj.put("alpha", element.alpha);
            obj.put("visible", element.visible);
            obj.put("toggle", element.toggle);
            elements.put(obj);
        }
        JSONObject root2 = new JSONObject();
        root2.put("version", 6);
        root2.put("elements", elements);
        root=root2;
        // Indented by two spaces.
        String s = root.toString(2);
        Intrinsics.checkNotNullExpressionValue(s, "toString(...)");
        return s;
    }
    }
