package messages;

/** Another name of app.error.AppUtils (with util.AppUtils), under which callers import it. */
public abstract class MessageUtils extends app.error.AppUtils {}
