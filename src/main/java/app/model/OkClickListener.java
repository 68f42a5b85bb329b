package app.model;

/** Told the text that was entered when a text dialog is confirmed with OK. */
public interface OkClickListener {

    void onOkClicked(int which, String text);
}
