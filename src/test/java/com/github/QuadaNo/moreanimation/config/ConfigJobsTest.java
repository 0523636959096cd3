/*
 * Exercises the configuration features end to end: the protocol version exchange at login, the
 * reload command with and without permission, and the config screen with its cancel, save and
 * read-only paths. Most tests play a script with Main.play and search the trace it returns.
 * secondReplyDisconnects instead drives a server and a hand-written client directly. The string
 * constants are exact message and label texts that must match the trace.
 */
package com.github.QuadaNo.moreanimation.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.github.QuadaNo.moreanimation.sleepblanket.BlanketRenderConfig;

import net.fabricmc.fabric.impl.networking.Connection;
import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;
import net.minecraft.client.main.Trace;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** The protocol handshake, the reload command and the config screen. */
class ConfigJobsTest {
    /**
     * %s is filled with the peer's version, or with the text the test passes in for a client that
     * sends none.
     */
    private static final String MISMATCH = "更多动画网络协议不兼容：需要 2.8.0，对端为 %s。请客户端和服务器一起更新更多动画。";
    /**
     * Labels of the screen entries that the config set commands use to pick the cry threshold, the
     * chance and the blanket toggle.
     */
    private static final String CRY = "女仆在相隔不超过30秒的连续受伤中累计伤害达到此值时哭泣";
    private static final String CHANCE = "资格通过后的概率";
    private static final String BLANKET = "显示睡眠被子";

    @Test
    void protocolHandshake() {
        // Alex uses the default protocol, Bob the matching 2.8.0, Carol an older 2.7.0, and Dave
        // none at all.
        List<String> lines = Main.play("player Alex\nplayer Bob protocol=2.8.0\nplayer Carol protocol=2.7.0\nplayer Dave protocol=none");
        // The client's own reply line, plus disconnect lines for Carol and Dave with their
        // versions filled into the message.
        assertTrue(lines.containsAll(List.of("[C2S] moreanimation:protocol_version Version[version=2.8.0]",
                "[disconnect] Carol: " + MISMATCH.formatted("2.7.0"), "[disconnect] Dave: " + MISMATCH.formatted("缺失或旧版"))));
        assertEquals(3, lines.stream().filter(l -> l.equals("[S2C] moreanimation:protocol_version Version[version=2.8.0]")).count(), "Dave is never asked");
        // Only the compatible players get a join line; the name is taken as the second
        // space-separated word.
        assertEquals(List.of("Alex", "Bob"), lines.stream().filter(l -> l.startsWith("[join] ") && l.contains(" joined ")).map(l -> l.split(" ")[1]).toList());
    }

    @Test
    void secondReplyDisconnects() throws Exception {
        Knot.start();
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("world"));
        server.start();
        // Trace holds lines from every earlier session, so only the lines added from this index on
        // are searched.
        int from = Trace.lines().size();
        // A client that answers the version query twice.
        Connection connection = server.connect("Eve", new Connection.ClientEnd() {
            public boolean canReceive(Connection.Phase phase, class_2960 id) {
                return true;
            }

            public void receive(Connection c, Connection.Phase phase, class_8710 payload) {
                // Each query is echoed back twice, and the second copy is the repeated reply the
                // server must reject.
                c.sendToServer(payload);
                c.sendToServer(payload);
            }

            public void onConfigurationFinished(Connection c) {
            }

            public void onPlay(Connection c) {
            }

            public void onDisconnect(Connection c, class_2561 reason) {
            }
        });
        // At most five rounds, stopping as soon as the connection closes; each round ticks the
        // server and then lets the client handle what arrived.
        for (int i = 0; i < 5 && connection.isOpen(); i++) {
            server.tick();
            connection.handleClientInbound();
        }
        server.stop();
        assertTrue(Trace.lines().subList(from, Trace.lines().size()).contains("[disconnect] Eve: 更多动画收到未请求或重复的协议回复，请重新连接。"));
    }

    @Test
    void reloadCommand() {
        String edit = "edit serverconfig/moreanimation-grooming-server.toml autoGroomRequestChancePercent = ";
        long before = AutoGroomConfig.snapshot().revision();
        Main.play("player Alex");
        // Starting a session may itself raise the revision, so start records that amount and the
        // check below subtracts it.
        long start = AutoGroomConfig.snapshot().revision() - before;

        before = AutoGroomConfig.snapshot().revision();
        // Alex, an operator at level 2, sets the chance to 7 and reloads; Bob, who is not an
        // operator, tries to reload; then a lone [ breaks the file and Alex reloads again.
        List<String> lines = Main.play("player Alex\nplayer Bob protocol=2.8.0\nop Alex 2\n" + edit + "7\ncommand Alex /moreanimation reloadconfig\ntick\n"
                + "command Bob /moreanimation reloadconfig\n" + edit + "[\ncommand Alex /moreanimation reloadconfig");
        assertEquals(List.of("[command] Alex: message.moreanimation.config.reloaded", "[command] Alex: error: message.moreanimation.config.failed"),
                lines.stream().filter(l -> l.startsWith("[command] Alex")).toList());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[command] Bob: error: ")), "refused without permission");
        assertEquals(7, AutoGroomConfig.snapshot().chance());
        // The failed reload keeps 7 and adds no revision, so the whole session adds exactly one
        // more than a plain session.
        assertEquals(start + 1, AutoGroomConfig.snapshot().revision() - before, "one reload, one new revision");
    }

    @Test
    void configScreen() {
        Knot.start();
        double cry = MoreAnimationConfig.getCryDamageThreshold();
        // The value moves by one, downward when it is 100 or more, so the saved value always
        // differs from the current one.
        double next = cry < 100 ? cry + 1 : cry - 1;
        boolean blanket = BlanketRenderConfig.RENDER.get();
        String edits = "config open\nconfig set " + CRY + " = " + next + "\nconfig set " + CHANCE + " = 7\nconfig set " + BLANKET + " = " + !blanket + "\n";
        try {
            // The same edits are made twice, cancelled the first time and saved the second.
            List<String> lines = Main.play("player Alex\n" + edits + "config cancel\n" + edits + "config save\ntick 2");
            // The close line from the cancel splits the trace: nothing may be written before it,
            // and all three files must be written after it.
            int cancel = lines.indexOf("[screen] close");
            assertFalse(lines.subList(0, cancel).stream().anyMatch(l -> l.startsWith("[config] wrote")), "cancel writes nothing");
            assertTrue(lines.subList(cancel, lines.size()).containsAll(List.of("[config] wrote config/moreanimation-common.toml",
                    "[config] wrote config/moreanimation-sleepblanket-client.toml", "[config] wrote serverconfig/moreanimation-grooming-server.toml")));
            assertEquals(next, MoreAnimationConfig.getCryDamageThreshold());
            assertEquals(!blanket, BlanketRenderConfig.RENDER.get());
            assertEquals(7, AutoGroomConfig.snapshot().chance(), "the world value applies");
        } finally {
            // Without a world the world values are read-only; the others go back as they were.
            List<String> lines = Main.play("config open\nconfig set " + CRY + " = " + cry + "\nconfig set " + BLANKET + " = " + blanket + "\nconfig set " + CHANCE + " = 9\nrender\nconfig save");
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("[screen] text ") && l.endsWith(" " + CHANCE + " = 50 (read-only)")));
            assertTrue(lines.stream().noneMatch(l -> l.startsWith("[config] wrote serverconfig/")));
            assertEquals(cry, MoreAnimationConfig.getCryDamageThreshold());
            assertEquals(blanket, BlanketRenderConfig.RENDER.get());
        }
    }
}
