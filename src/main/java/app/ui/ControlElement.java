/*
 * Describes one on-screen control. Its identity (id, kind, value, label) is fixed, while its
 * placement (fractional x and y, size in dp, alpha) and its visibility and toggle flags can
 * change. Equality, hashing and the text form are all based on the field values.
 */
package app.ui;

public final class ControlElement {
    public final String id;
    public final ControlKind kind;
    public final int value;
    public final String label;
    /**
     * These four fields are not final and can change after construction; ControlLayout writes them
     * out as x, y, size and alpha.
     */
    public float xFrac, yFrac, sizeDp;
    public float alpha;

    public boolean visible = true;

    /**
     * This is not a constructor argument: every new element starts with toggle off, and it can
     * only be set afterward.
     */
    public boolean toggle = false;

    public final String sub= "";
    public final String sub2 = "";
    public ControlElement(String id, ControlKind kind, int value, String label,
                          float xFrac, float yFrac, float sizeDp, float alpha, boolean visible) {
        this.id=id;
        this.kind = kind;
        this.value = value;
        this.label = label;
        this.xFrac=xFrac;
        this.yFrac=yFrac;
        this.sizeDp=sizeDp;
        this.alpha=alpha;
        this.visible = visible;
    }

    /**
     * Floats are compared with Float.compare, so two NaN values count as equal while 0.0 and -0.0
     * do not; this matches Float.hashCode below, so equal elements hash alike.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ControlElement)) return false;
        ControlElement other = (ControlElement) o;
        if (!id.equals(other.id)) return false;
        if (kind != other.kind) return false;
        if (value != other.value) return false;
        if (!label.equals(other.label)) return false;
        if (Float.compare(xFrac, other.xFrac) != 0) return false;
        if (Float.compare(yFrac, other.yFrac) != 0) return false;
        if (Float.compare(sizeDp, other.sizeDp) != 0) return false;
        if (Float.compare(alpha, other.alpha) != 0) return false;
        if (visible != other.visible) return false;
        if (toggle != other.toggle) return false;
        if (!sub.equals(other.sub)) return false;
        return sub2.equals(other.sub2);
    }

    /**
     * Combines every field that equals checks in the usual multiply-by-31 chain; because placement
     * and flags are mutable, moving or toggling an element changes its hash.
     */
    @Override
    public final int hashCode() {
        int result = id.hashCode();
        result = result * 31 + kind.hashCode();
        result = result * 31 + Integer.hashCode(value);
        result = result * 31 + label.hashCode();
        result = result * 31 + Float.hashCode(xFrac);
        result = result * 31 + Float.hashCode(yFrac);
        result = result * 31 + Float.hashCode(sizeDp);
        result = result * 31 + Float.hashCode(alpha);
        result = result * 31 + Boolean.hashCode(visible);
        result = result * 31 + Boolean.hashCode(toggle);
        result = result * 31 + sub.hashCode();
        return result * 31 + sub2.hashCode();
    }

    @Override
    public final String toString() {
        return "ControlElement(id=" + id + ", kind=" + kind + ", value=" + value + ", label=" + label
                + ", xFrac=" + xFrac + ", yFrac=" + yFrac + ", sizeDp=" + sizeDp + ", alpha=" + alpha
                + ", visible=" + visible + ", toggle=" + toggle + ", sub=" + sub + ", sub2=" + sub2 + ")";
    }
}
