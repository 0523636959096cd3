/*
 * Gates each connection in the configuration phase on both sides sending the same protocol version
 * string. register() adds the Version payload to both configuration directions. On CONFIGURE it
 * either disconnects a client that cannot receive the payload or queues a CheckTask. The task
 * records the handler in WAITING and sends VERSION, and the receiver completes the task only if
 * that handler was waiting and its reply matches exactly. WAITING is shared by the task, the
 * receiver and the disconnect hook.
 */
package com.github.QuadaNo.moreanimation.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2960;
import net.minecraft.class_8605;
import net.minecraft.class_8610;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ProtocolHandshake {
    public static final String VERSION = "2.8.0";
    /**
     * Key shared by CheckTask and completeTask; the connection's configuration stays blocked until
     * a task with this key completes.
     */
    private static final class_8605.class_8606 TASK = new class_8605.class_8606("moreanimation:protocol");
    /**
     * Handlers that were sent the version and have not replied yet; a concurrent set because
     * several callbacks add and remove entries.
     */
    private static final Set<class_8610> WAITING = ConcurrentHashMap.newKeySet();

    public static void register() {
        PayloadTypeRegistry.configurationS2C().register(Version.TYPE, Version.CODEC);
        PayloadTypeRegistry.configurationC2S().register(Version.TYPE, Version.CODEC);
        // The body runs on the server thread through execute; remove doubles as the check, so a
        // second reply from the same handler finds it gone and is disconnected.
        ServerConfigurationNetworking.registerGlobalReceiver(Version.TYPE, (payload, context) -> context.server().execute(() -> {
            class_8610 handler = context.networkHandler();
            if (!WAITING.remove(handler)) {
                handler.method_52396(class_2561.method_43470("更多动画收到未请求或重复的协议回复，请重新连接。"));
                return;
            }
            // Exact string match, so a client answering 2.8.1 is disconnected with a message that
            // names both versions.
            if (!VERSION.equals(payload.version())) {
                handler.method_52396(mismatch(payload.version()));
                return;
            }
            handler.completeTask(TASK);
        }));
        ServerConfigurationConnectionEvents.CONFIGURE.register((handler, server) -> {
            // A client without a receiver for the Version channel is refused here, before any task
            // is queued.
            if (!ServerConfigurationNetworking.canSend(handler, Version.TYPE)) {
                handler.method_52396(mismatch("缺失或旧版"));
                return;
            }
            handler.addTask(new CheckTask(handler));
        });
        // Drops handlers that leave mid-check so they do not stay in WAITING.
        ServerConfigurationConnectionEvents.DISCONNECT.register((handler, server) -> WAITING.remove(handler));
    }

    public static class_2561 mismatch(String actual) {
        return class_2561.method_43470("更多动画网络协议不兼容：需要 " + VERSION + "，对端为 " + actual + "。请客户端和服务器一起更新更多动画。");
    }

    private ProtocolHandshake() {
    }

    public record Version(String version) implements class_8710 {
        public static final class_8710.class_9154<Version> TYPE = new class_8710.class_9154<>(class_2960.method_60655("moreanimation", "protocol_version"));
        /**
         * Both the write and the read pass a maximum length of 32 for the version string.
         */
        public static final class_9139<class_2540, Version> CODEC = class_9139.method_56437((buffer, value) -> buffer.method_10788(value.version(), 32), buffer -> new Version(buffer.method_10800(32)));

        @Override
        public class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    private record CheckTask(class_8610 handler) implements class_8605 {
        @Override
        public void method_52376(Consumer<class_2596<?>> sender) {
            // Recorded before sending, so even an immediate reply finds the handler in WAITING.
            WAITING.add(this.handler);
            sender.accept(ServerConfigurationNetworking.createS2CPacket(new Version(VERSION)));
        }

        @Override
        public class_8606 method_52375() {
            return TASK;
        }
    }
}
