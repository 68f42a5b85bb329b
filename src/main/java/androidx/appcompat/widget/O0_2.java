package androidx.appcompat.widget;

/** App listener (under the name the code uses) told when a month spinner's selection changes. */
public interface O0_2 {
    void i(int position, long id, boolean fromUser);
}
