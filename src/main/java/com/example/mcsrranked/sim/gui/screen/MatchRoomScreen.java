/*
 * Lets the player join or create a private room and then run it. Each layout fixes one snapshot of
 * the private online match in the match field, and both render and the button callbacks work from
 * that snapshot. The room's look therefore changes only after another layout, which
 * refreshFromMatch schedules and roomAction calls after each action it sends. The chat text and
 * the room name being typed are copied from the old widgets into the new ones, so a layout keeps
 * them. Every action is sent as a named event to the LocalRankedSimulator instance.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.RankedMatchInitBuilder;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.world.WorldCreator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Private room. Without a room: a code field with Join, and Create. In a room: code, players and ready states,
 * join requests and chat, with Ready, Start (host) and Leave. The host and co-hosts also get Kick and Promote/Demote
 * beside each other player, Accept/Reject beside each request (and for all of them), and the room's name with Save.
 */
public class MatchRoomScreen extends RankedScreen {
    /**
     * Used both for the rows that render draws and for the manager buttons beside them, which
     * keeps the two aligned.
     */
    private static final int ROW_HEIGHT = 22;
    /**
     * Used only to fill in the code field; null leaves it empty.
     */
    private final String code;
    /** Opened again after a finished private match: the match world is still loaded. */
    private final boolean afterMatch;
    /**
     * volatile, so a value written by onPending on any thread is seen by render.
     */
    private volatile String pendingCode;
    /** The room as of the last layout; null while there is none. */
    private OnlineMatch match;
    /**
     * Non-null only while there is no room, which the tick handler relies on.
     */
    private class_342 codeField;
    private MatchChatWidget chatWidget;
    /**
     * Kept across layouts, so a name being typed survives a refresh.
     */
    private class_342 roomNameField;

    public MatchRoomScreen(class_437 parent, String code, boolean afterMatch) {
        super(parent, new class_2588("projectelo.title.private_room"));
        this.code = code;
        this.afterMatch = afterMatch;
    }

    /** Re-reads the room (players, ready states, requests, options) by laying the screen out again. */
    public void refreshFromMatch() {
        // Runs the layout through field_22787.execute instead of doing it in place.
        this.field_22787.execute(() -> this.method_25423(this.field_22787, this.field_22789, this.field_22790));
    }

    /** p$pending: the join request for this code waits for the host. */
    public void onPending(String code) {
        this.pendingCode = code;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
        // Only a private match counts; any other match is treated as no room.
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().filter(m -> m.getType() == MatchType.PRIVATE).orElse(null);
        this.match = match;
        // Cleared so the tick handler never touches a field from an earlier layout.
        this.codeField = null;
        if (match == null) {
            this.codeField = this.method_25411(new class_342(this.field_22793, this.field_22789 / 2 - 100, this.field_22790 / 2 - 10, 120, 20,
                    new class_2588("projectelo.text.room_code")));
            this.codeField.method_1852(this.code != null ? this.code : "");
            this.method_25411(new class_4185(this.field_22789 / 2 + 24, this.field_22790 / 2 - 10, 76, 20, new class_2588("projectelo.button.join"), b -> {
                // An empty code is ignored; Create sends the same event with "" as its code.
                if (!this.codeField.method_1882().isEmpty()) {
                    sim.emit("p$queue", MatchType.PRIVATE.getID(), this.codeField.method_1882());
                }
            }));
            this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 16, 200, 20, new class_2588("projectelo.button.create_room"),
                    b -> sim.emit("p$queue", MatchType.PRIVATE.getID(), "")));
            this.method_20085(this.codeField);
            // Returns here so that none of the room controls get built.
            return;
        }
        // The chat widget is replaced on each layout, so the text typed so far is carried into the
        // new one.
        String typed = this.chatWidget != null ? this.chatWidget.method_1882() : "";
        // The chat box is 70% of half the width: a 400-wide screen gives 140.
        this.chatWidget = this.method_25429(new MatchChatWidget(this.field_22793, 10, this.field_22790 - 25, (int) (this.field_22789 / 2f * 0.7f), this));
        this.chatWidget.method_1852(typed);
        this.method_20085(this.chatWidget);
        OnlinePlayer me = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        int y = this.field_22790 - 25;
        // Sends the opposite of the ready state read, at click time, from the match captured at
        // this layout. The three bottom-right buttons sit at width -226, -152 and -78, each 70
        // wide with 4-pixel gaps.
        this.method_25411(new class_4185(this.field_22789 - 226, y, 70, 20, new class_2588("projectelo.button.ready"),
                b -> sim.emit("p$ready", !match.isPlayerReady(me))));
        // Start is for the host alone; the manager controls are for the host or a co-host.
        boolean host = match.getHostPlayer() != null && match.getHostPlayer().isMe();
        if (host) {
            this.method_25411(new class_4185(this.field_22789 - 152, y, 70, 20, new class_2588("projectelo.button.start"), b -> sim.emit("p$start")));
        }
        if (host || match.isCoHost(me)) {
            this.addRoomManagerButtons(sim, match);
        }
        this.method_25411(new class_4185(this.field_22789 - 78, y, 70, 20, new class_2588("projectelo.button.leave"), b -> {
            sim.emit("p$leave");
            // The match world is stopped only when the screen was opened after a match.
            if (this.afterMatch) {
                WorldCreator.getInstance().stopWorld();
            }
        }));
    }

    private void addRoomManagerButtons(LocalRankedSimulator sim, OnlineMatch match) {
        // Beside the rows that method_25394 draws from y = 46, ROW_HEIGHT apart.
        int y = 46 - 6;
        // y advances for every player, the skipped ones included, so each pair of buttons stays
        // beside its own row.
        for (OnlinePlayer player : match.getPlayers()) {
            if (!player.isMe() && player != match.getHostPlayer()) {
                // The UUID and the co-host flag are captured at layout, so a click acts on the
                // room as it was then.
                String uuid = player.getUUID().toString();
                boolean coHost = match.isCoHost(player);
                this.method_25411(new class_4185(this.field_22789 - 160, y, 60, 20, new class_2588("projectelo.button.kick"),
                        b -> this.roomAction(sim, "p$kick", uuid)));
                this.method_25411(new class_4185(this.field_22789 - 96, y, 86, 20, new class_2588(coHost ? "projectelo.button.demote" : "projectelo.button.promote"),
                        b -> this.roomAction(sim, coHost ? "p$demote" : "p$promote", uuid)));
            }
            y += ROW_HEIGHT;
        }
        // This mirrors render. With 2 players the all-requests buttons sit at 40 + 44 + 6 = 90,
        // beside the header drawn at 96, and each request comes one ROW_HEIGHT lower.
        if (!match.getPendingPlayers().isEmpty()) {
            y += 6;
            this.method_25411(new class_4185(this.field_22789 - 160, y, 60, 20, new class_2588("projectelo.button.accept_all"),
                    b -> this.roomAction(sim, "p$req_result_all", true)));
            this.method_25411(new class_4185(this.field_22789 - 96, y, 86, 20, new class_2588("projectelo.button.reject_all"),
                    b -> this.roomAction(sim, "p$req_result_all", false)));
            for (OnlinePlayer pending : match.getPendingPlayers()) {
                y += ROW_HEIGHT;
                String uuid = pending.getUUID().toString();
                this.method_25411(new class_4185(this.field_22789 - 160, y, 60, 20, new class_2588("projectelo.button.accept"),
                        b -> this.roomAction(sim, "p$req_result", uuid, true)));
                this.method_25411(new class_4185(this.field_22789 - 96, y, 86, 20, new class_2588("projectelo.button.reject"),
                        b -> this.roomAction(sim, "p$req_result", uuid, false)));
            }
        }
        // A name that is being typed wins over the stored one; the stored one is used only on the
        // first layout, and null becomes "".
        String typedName = this.roomNameField != null ? this.roomNameField.method_1882() : match.getOption().getRoomName();
        this.roomNameField = this.method_25411(new class_342(this.field_22793, this.field_22789 - 226, this.field_22790 - 50, 144, 20,
                new class_2588("projectelo.text.room_name")));
        this.roomNameField.method_1852(typedName != null ? typedName : "");
        this.method_25411(new class_4185(this.field_22789 - 78, this.field_22790 - 50, 70, 20, new class_2588("projectelo.button.save"), b -> {
            // Edits a copy() rather than the match's own option and changes only the room name;
            // appendMatchOption then flattens it into the event's arguments.
            MatchOption edit = match.getOption().copy();
            edit.setRoomName(this.roomNameField.method_1882());
            List<Object> args = new ArrayList<>();
            RankedMatchInitBuilder.appendMatchOption(args, edit);
            sim.emit("p$edit_room", args.toArray());
        }));
    }

    /** Not every answer relays a room update (a join request's does not), so the screen reads the room again itself. */
    private void roomAction(LocalRankedSimulator sim, String event, Object... args) {
        sim.emit(event, args);
        this.refreshFromMatch();
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        this.drawCenteredTextWithShadow(matrices, this.field_22785, this.field_22789 / 2, 12, 0xFFFFFF);
        // Uses the snapshot from layout, not a fresh read, so any change appears only after
        // another layout.
        OnlineMatch match = this.match;
        if (match == null) {
            // The pending code is shown only while there is no room.
            if (this.pendingCode != null) {
                this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.join_pending", this.pendingCode), this.field_22789 / 2, this.field_22790 / 2 + 44, 0xFFFF55);
            }
            super.method_25394(matrices, mouseX, mouseY, delta);
            return;
        }
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.room_code").method_27693(": " + match.getCode()), this.field_22789 / 2, 26, 0xFFFF55);
        OnlinePlayer host = match.getHostPlayer();
        int y = 46;
        for (OnlinePlayer player : match.getPlayers()) {
            boolean ready = match.isPlayerReady(player);
            // The host is matched by UUID and marked with "* ", while the other names get two
            // spaces so they stay lined up.
            this.drawTextWithShadow(matrices, this.field_22793, new class_2585((host != null && host.getUUID().equals(player.getUUID()) ? "* " : "  ")
                    + player.getNickname() + " (" + player.getElo() + ")  ")
                    .method_10852(new class_2588(ready ? "projectelo.text.ready" : "projectelo.text.not_ready").method_27692(ready ? class_124.field_1060 : class_124.field_1061)),
                    20, y, 0xFFFFFF);
            y += ROW_HEIGHT;
        }
        if (!match.getPendingPlayers().isEmpty()) {
            // The same 6-pixel gap and row steps that addRoomManagerButtons uses.
            y += 6;
            this.drawTextWithShadow(matrices, this.field_22793, new class_2588("projectelo.text.join_requests"), 20, y, 0xAAAAAA);
            for (OnlinePlayer pending : match.getPendingPlayers()) {
                y += ROW_HEIGHT;
                this.drawTextWithShadow(matrices, this.field_22793, new class_2585("  " + pending.getNickname()), 20, y, 0xAAAAAA);
            }
        }
        // The chat widget is drawn here itself, before super draws the rest.
        this.chatWidget.method_25394(matrices, mouseX, mouseY, delta);
        super.method_25394(matrices, mouseX, mouseY, delta);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Ticks whichever text field this layout built; the other one is null.
        if (this.chatWidget != null) {
            this.chatWidget.method_1865();
        }
        if (this.codeField != null) {
            this.codeField.method_1865();
        }
    }
}
