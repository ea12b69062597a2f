/*
 * A keyboard that is built once in the constructor and hidden until showKeyboard. The key buttons
 * live in rows, and the selected key is tracked as row and column indices rather than Android
 * focus. D-pad presses and touch clicks both go through select, so the highlight follows whichever
 * was used last. Every click ends in onKey, which calls the listener, and the layout switch
 * rebuilds all buttons. findViewAtPosition and isKeyboardView let a caller route screen touches
 * and tell the keyboard's views apart.
 */
package tv.alnera.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * On-screen keyboard for TV and touch: rows of keys (Russian or Latin letters, an optional digit line,
 * then layout switch, space, delete, hide and OK) built in code inside the FrameLayout the caller
 * gives. Keys are reported through {@link KeyListener}; the keyboard edits no text itself. On a remote
 * the caller forwards key-downs to {@link #focusNavigation(KeyEvent)}: the D-pad moves the selected
 * key, centre/enter presses it, and typed characters and DEL from a hardware keyboard pass through.
 */
public class Keyboard {

    /**
     * onKeyClicked receives a key's text, " " for space, or a character typed on a hardware
     * keyboard. The keyboard never keeps the text.
     */
    public interface KeyListener {
        void onKeyClicked(String symbol);

        void onDeleteButtonClicked();

        void onLongDeleteButtonClicked();

        void onKeyboardHideClicked();

        void onKeyboardOkClicked();
    }

    /**
     * The rows differ in length: 12, 11 and 10 keys. moveRow maps columns by proportion, so the
     * lengths need not match.
     */
    private static final String[][] RUSSIAN = {
            {"й", "ц", "у", "к", "е", "н", "г", "ш", "щ", "з", "х", "ъ"},
            {"ф", "ы", "в", "а", "п", "р", "о", "л", "д", "ж", "э"},
            {"я", "ч", "с", "м", "и", "т", "ь", "б", "ю", "ё"},
    };
    /**
     * 10, 9 and 7 keys a row.
     */
    private static final String[][] LATIN = {
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
            {"z", "x", "c", "v", "b", "n", "m"},
    };
    /**
     * Shown only with the number line enabled. It becomes row 0 and pushes the letter rows down by
     * one.
     */
    private static final String[] DIGITS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    /**
     * These are stored as button tags and compared with equals in onKey and focusNavigation.
     * Symbol keys carry a null tag instead.
     */
    private static final String KEY_SWITCH = "switch";
    private static final String KEY_SPACE = "space";
    private static final String KEY_DELETE = "delete";
    private static final String KEY_HIDE = "hide";
    private static final String KEY_OK = "ok";

    private final Context context;
    private final KeyListener keyListener;
    private final FrameLayout container;
    private final boolean numberLine;
    /**
     * Changes only colours, never the layout, so switching it needs no rebuild.
     */
    private boolean nightMode;
    /**
     * Starts false, so the first build uses the Russian rows. Only the switch key toggles it.
     */
    private boolean latin;
    /**
     * Gates focusNavigation and the selected-key highlight in applyColors.
     */
    private boolean active;

    /**
     * Replaced on every buildViews and is the container's only child.
     */
    private LinearLayout root;
    /** The key buttons, row by row, in the order they are shown. */
    private final List<List<Button>> rows = new ArrayList<>();
    /**
     * Indices into rows. select clamps them to existing keys, and they outlive a rebuild.
     */
    private int selectedRow;
    private int selectedColumn;

    /**
     * The views are built at once, so the container is filled but GONE, and active stays false
     * until showKeyboard.
     */
    private Keyboard(Builder builder) {
        this.context = builder.context;
        this.keyListener = builder.keyListener;
        this.container = builder.container;
        this.numberLine = builder.numberLine;
        this.nightMode = builder.nightMode;
        // Must run after the fields above are set, because it reads context, numberLine and
        // container.
        buildViews();
        container.setVisibility(View.GONE);
    }

    /**
     * The number line and night mode default to off.
     */
    public static class Builder {
        private final Context context;
        private final KeyListener keyListener;
        private final FrameLayout container;
        private boolean numberLine;
        private boolean nightMode;

        public Builder(Context context, KeyListener keyListener, FrameLayout container) {
            this.context = context;
            this.keyListener = keyListener;
            this.container = container;
        }

        public Builder enableNumberLine(boolean enable) {
            this.numberLine = enable;
            return this;
        }

        public Builder setNightMode(boolean nightMode) {
            this.nightMode = nightMode;
            return this;
        }

        public Keyboard build() {
            return new Keyboard(this);
        }
    }

    public void showKeyboard() {
        active = true;
        // The container becomes visible before recolouring. Because active is now true,
        // applyColors marks the selected key again.
        container.setVisibility(View.VISIBLE);
        applyColors();
    }

    public void hideKeyboard() {
        // No recolour is done here. The stale highlight is hidden with the container and dropped
        // on the next applyColors.
        active = false;
        container.setVisibility(View.GONE);
    }

    public boolean isKeyboardActive() {
        return active;
    }

    public void setNightThemeEnabled(boolean nightMode) {
        this.nightMode = nightMode;
        // Recolours at once; the keys and the selection stay as they are.
        applyColors();
    }

    /**
     * Handles one key-down while the keyboard is shown: arrows move the selection, centre/enter
     * presses the selected key (a held delete clears all once), DEL deletes, a printable character
     * is typed. BACK and everything else are left alone.
     */
    public void focusNavigation(KeyEvent event) {
        // Key-ups are ignored so that each press acts once. Auto-repeated downs still arrive, with
        // a rising repeat count.
        if (!active || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                moveRow(-1);
                return;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveRow(1);
                return;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                select(selectedRow, selectedColumn - 1);
                return;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                select(selectedRow, selectedColumn + 1);
                return;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER: {
                // Always a valid button, because select keeps both indices inside rows.
                Button key = rows.get(selectedRow).get(selectedColumn);
                // The first down clicks the key. The first auto-repeat of a held centre on ⌫ fires
                // the long delete once. For example, holding it calls onDeleteButtonClicked, then
                // onLongDeleteButtonClicked, then nothing more.
                if (event.getRepeatCount() == 0) {
                    key.performClick();
                } else if (event.getRepeatCount() == 1 && KEY_DELETE.equals(key.getTag())) {
                    key.performLongClick();
                }
                return;
            }
            case KeyEvent.KEYCODE_DEL:
                // Goes straight to the listener, whatever key is selected.
                keyListener.onDeleteButtonClicked();
                return;
            case KeyEvent.KEYCODE_BACK:
                return;
            default:
                // A key with no character gives 0 and is skipped, and control characters are
                // dropped too. toChars also handles code points above the 16-bit range.
                int ch = event.getUnicodeChar();
                if (ch != 0 && !Character.isISOControl(ch)) {
                    keyListener.onKeyClicked(new String(Character.toChars(ch)));
                }
        }
    }

    /** The deepest visible view under the screen point (x, y), searched from root; null if none. */
    public View findViewAtPosition(View root, int x, int y) {
        // x and y are screen coordinates, matched with getLocationOnScreen. A hidden view cuts off
        // its whole subtree.
        if (root == null || root.getVisibility() != View.VISIBLE || !contains(root, x, y)) {
            return null;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are checked from last to first, so a child drawn on top of a sibling wins.
            // When no child matches, the group itself is returned.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findViewAtPosition(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return root;
    }

    /** True for the keyboard's container and every view inside it. */
    public boolean isKeyboardView(View view) {
        // Walks up the parent chain and stops at the first parent that is not a View, such as the
        // window's root.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == container) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Bounds are half-open: a point on the right or bottom edge lies outside.
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    private void buildViews() {
        // Clearing first stops a rebuild from doubling the views or the button lists.
        container.removeAllViews();
        rows.clear();
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(4);
        root.setPadding(pad, pad, pad, pad);
        container.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Row order in rows matches the screen: digits if enabled, three letter rows, then the
        // bottom row. That makes 5 or 4 rows.
        if (numberLine) {
            addRow(DIGITS);
        }
        for (String[] letters : latin ? LATIN : RUSSIAN) {
            addRow(letters);
        }
        LinearLayout bottom = newRow();
        List<Button> bottomKeys = new ArrayList<>();
        // The label names the layout the key switches to.
        bottomKeys.add(addKey(bottom, latin ? "RU" : "EN", KEY_SWITCH, 1.5f));
        // The bottom weights add up to 10, so space takes 40% of the row width.
        bottomKeys.add(addKey(bottom, "␣", KEY_SPACE, 4f));
        bottomKeys.add(addKey(bottom, "⌫", KEY_DELETE, 1.5f));
        bottomKeys.add(addKey(bottom, "▼", KEY_HIDE, 1.5f));
        bottomKeys.add(addKey(bottom, "OK", KEY_OK, 1.5f));
        // Added last, so the bottom row is always rows.size() - 1.
        rows.add(bottomKeys);

        // The row count stays fixed per instance, so the selected row survives a rebuild; select
        // clamps the column to the new row.
        select(Math.min(selectedRow, rows.size() - 1), selectedColumn);
    }

    private void addRow(String[] symbols) {
        LinearLayout row = newRow();
        List<Button> keys = new ArrayList<>();
        for (String symbol : symbols) {
            keys.add(addKey(row, symbol, null, 1f));
        }
        rows.add(keys);
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Rows are 44dp high, and keys fill that height.
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        return row;
    }

    /** A key; tag is null for a symbol key (its text is typed) or one of the KEY_* actions. */
    private Button addKey(LinearLayout row, String text, String tag, float weight) {
        Button key = new Button(context);
        key.setText(text);
        key.setTag(tag);
        key.setAllCaps(false);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        key.setPadding(0, 0, 0, 0);
        key.setMinWidth(0);
        key.setMinimumWidth(0);
        key.setMinHeight(0);
        key.setMinimumHeight(0);
        key.setFocusable(false);
        key.setOnClickListener(v -> onKey(key));
        // Only ⌫ gets a long-click listener; returning true keeps the press from also counting as
        // a click.
        if (KEY_DELETE.equals(tag)) {
            key.setOnLongClickListener(v -> {
                keyListener.onLongDeleteButtonClicked();
                return true;
            });
        }
        // Zero width with a weight shares the row width by weight. A 7-key Latin row therefore
        // gets wider keys than the 12-key Russian row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        int margin = dp(2);
        params.setMargins(margin, margin, margin, margin);
        row.addView(key, params);
        return key;
    }

    /**
     * Reached both from a touch and from performClick in focusNavigation. Afterwards the selection
     * moves to the clicked key, so D-pad navigation carries on from there.
     */
    private void onKey(Button key) {
        Object tag = key.getTag();
        if (tag == null) {
            keyListener.onKeyClicked(key.getText().toString());
        } else if (KEY_SPACE.equals(tag)) {
            keyListener.onKeyClicked(" ");
        } else if (KEY_DELETE.equals(tag)) {
            keyListener.onDeleteButtonClicked();
        } else if (KEY_HIDE.equals(tag)) {
            keyListener.onKeyboardHideClicked();
        } else if (KEY_OK.equals(tag)) {
            keyListener.onKeyboardOkClicked();
        } else if (KEY_SWITCH.equals(tag)) {
            // The old buttons are gone after buildViews, so rowOf would find nothing. Instead the
            // switch key itself is selected, at row rows.size() - 1, column 0, and the method
            // returns early.
            latin = !latin;
            buildViews();
            select(rows.size() - 1, 0);
            return;
        }
        int row = rowOf(key);
        if (row >= 0) {
            select(row, rows.get(row).indexOf(key));
        }
    }

    /**
     * Searches by identity through the current rows and returns -1 for a button from a discarded
     * build.
     */
    private int rowOf(Button key) {
        for (int r = 0; r < rows.size(); r++) {
            if (rows.get(r).contains(key)) {
                return r;
            }
        }
        return -1;
    }

    /** Moves up or down a row, to the key nearest the same horizontal position. */
    private void moveRow(int delta) {
        // There is no wrap-around: moving past the first or last row does nothing.
        int target = selectedRow + delta;
        if (target < 0 || target >= rows.size()) {
            return;
        }
        // Uses the key's centre as a fraction of its row's width. For example, column 5 of the
        // 12-key row gives 5.5 / 12 ≈ 0.458, and 0.458 × 11 keys gives column 5 of the next row.
        float fraction = (selectedColumn + 0.5f) / rows.get(selectedRow).size();
        select(target, (int) (fraction * rows.get(target).size()));
    }

    private void select(int row, int column) {
        // An invalid row is ignored. The column is clamped, so LEFT at column 0 stays at 0 and
        // RIGHT at the end stays put.
        if (row < 0 || row >= rows.size()) {
            return;
        }
        selectedRow = row;
        selectedColumn = Math.max(0, Math.min(column, rows.get(row).size() - 1));
        // Every key is recoloured on each selection change.
        applyColors();
    }

    private void applyColors() {
        int background = nightMode ? Color.parseColor("#263238") : Color.parseColor("#ECEFF1");
        int keyColor = nightMode ? Color.parseColor("#37474F") : Color.WHITE;
        int selectedColor = nightMode ? Color.parseColor("#1E88E5") : Color.parseColor("#90CAF9");
        int textColor = nightMode ? Color.parseColor("#ECEFF1") : Color.parseColor("#212121");
        root.setBackgroundColor(background);
        for (int r = 0; r < rows.size(); r++) {
            List<Button> keys = rows.get(r);
            for (int c = 0; c < keys.size(); c++) {
                Button key = keys.get(c);
                // The highlight shows only while the keyboard is active.
                boolean selected = active && r == selectedRow && c == selectedColumn;
                key.setBackgroundColor(selected ? selectedColor : keyColor);
                key.setTextColor(textColor);
            }
        }
    }

    private int dp(int value) {
        // The cast truncates. At density 2.625, 44dp is 115.5px and becomes 115.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
