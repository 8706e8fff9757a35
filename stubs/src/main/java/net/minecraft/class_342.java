// Stand-in of Minecraft 1.16.1 net.minecraft.class_342 (TextFieldWidget): an editable one-line text box.
package net.minecraft;

/**
 * Unlike Minecraft's text field, no text predicate is checked and no change listener is called
 * here.
 */
public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private int focusedTicks;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** tick */
    public void method_1865() {
        this.focusedTicks++;
    }

    /** getText */
    public String method_1882() {
        return this.text;
    }

    /** setText */
    public void method_1852(String text) {
        this.text = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.cursor = this.text.length();
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (this.text.length() > maxLength) {
            this.method_1852(this.text);
        }
    }

    /** write: inserts at the cursor as far as the max length allows. */
    public void method_1867(String insert) {
        int room = this.maxLength - this.text.length();
        String part = insert.length() > room ? insert.substring(0, Math.max(room, 0)) : insert;
        // Unlike Minecraft's write, this inserts at the cursor without replacing a selection or
        // stripping invalid characters.
        this.text = this.text.substring(0, this.cursor) + part + this.text.substring(this.cursor);
        this.cursor += part.length();
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!this.field_22764 || !this.method_25370() || chr < ' ' || chr == 127 || chr == '\u00a7') {
            return false;
        }
        this.method_1867(Character.toString(chr));
        return true;
    }

    /** keyPressed: backspace, delete, arrows, home and end edit or move the cursor. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!this.field_22764 || !this.method_25370()) {
            return false;
        }
        // Modifiers are ignored here, so there is no word deletion, select-all, copy, cut or
        // paste, which Minecraft's widget handles.
        switch (keyCode) {
            case 259: // backspace
                if (this.cursor > 0) {
                    this.text = this.text.substring(0, this.cursor - 1) + this.text.substring(this.cursor);
                    this.cursor--;
                }
                return true;
            case 261: // delete
                if (this.cursor < this.text.length()) {
                    this.text = this.text.substring(0, this.cursor) + this.text.substring(this.cursor + 1);
                }
                return true;
            case 262: // right
                this.cursor = Math.min(this.cursor + 1, this.text.length());
                return true;
            case 263: // left
                this.cursor = Math.max(this.cursor - 1, 0);
                return true;
            case 268: // home
                this.cursor = 0;
                return true;
            case 269: // end
                this.cursor = this.text.length();
                return true;
            default:
                return false;
        }
    }
}
