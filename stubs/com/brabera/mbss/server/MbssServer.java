/*
 * Stand-in for the MBSS server (the app's own server, not to be had here): a small JSON-RPC server
 * on 127.0.0.1, in the wire form of the JSON-RPC client stand-in, serving the MBSS interface from
 * memory. authorize always refuses: it is a licence server. A run queues push messages and
 * notifications with queue(...) and reads what devices registered and what they reported.
 */
package com.brabera.mbss.server;

import com.brabera.mbss.service.AppAuth;
import com.brabera.mbss.service.AppInfo;
import com.brabera.mbss.service.AppStatus;
import com.brabera.mbss.service.BSANotification;
import com.brabera.mbss.service.BeamReport;
import com.brabera.mbss.service.DeviceAuth;
import com.brabera.mbss.service.DeviceConf;
import com.brabera.mbss.service.DeviceData;
import com.brabera.mbss.service.Flags;
import com.brabera.mbss.service.MBSS;
import com.brabera.mbss.service.PullMessages;
import com.brabera.mbss.service.PushMessage;
import com.brabera.mbss.service.ReportResp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MbssServer implements MBSS {
    public static final int REPORT_INTERVAL_SEC = 86400;
    public static final int PULL_INTERVAL_SEC = 43200;
    public static final int PULL_GCM_INTERVAL_SEC = 604800;
    public static final int PULL_SPREAD_SEC = 3600;

    private final Gson gson = new GsonBuilder().setDateFormat(MBSS.dateFormat).create();
    private final HttpServer http;
    private final Map<String, DeviceData> devices = new LinkedHashMap<String, DeviceData>();
    private final List<BeamReport> reports = new ArrayList<BeamReport>();
    private final List<Object> queue = new ArrayList<Object>();
    private final List<Long> queueTimes = new ArrayList<Long>();

    private MbssServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/mbss/jsonrpc", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static MbssServer start() throws IOException {
        MbssServer server = new MbssServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The URL that MbssProvider's setting (system property mbss.url) is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mbss/jsonrpc";
    }

    /** Queues a push message or a BSANotification for the devices' next pull. */
    public synchronized void queue(Object item) {
        long now = System.currentTimeMillis();
        long last = queueTimes.isEmpty() ? 0 : queueTimes.get(queueTimes.size() - 1);
        queue.add(item);
        queueTimes.add(Math.max(now, last + 1));
    }

    public synchronized Map<String, DeviceData> devices() {
        return new LinkedHashMap<String, DeviceData>(devices);
    }

    public synchronized List<BeamReport> reports() {
        return new ArrayList<BeamReport>(reports);
    }

    @Override
    public synchronized DeviceConf registerDevice(DeviceData deviceData, String regId) {
        String id = regId != null && devices.containsKey(regId) ? regId : UUID.randomUUID().toString();
        devices.put(id, deviceData);
        DeviceConf conf = new DeviceConf(id, REPORT_INTERVAL_SEC);
        conf.flags = flags();
        return conf;
    }

    @Override
    public synchronized DeviceConf registerDeviceAndPull(DeviceData deviceData, String regId, long cursor) {
        DeviceConf conf = registerDevice(deviceData, regId);
        conf.msgs = getMessages(conf.copyAuth(), cursor, deviceData.deviceLocale);
        return conf;
    }

    @Override
    public synchronized AppInfo authorize(DeviceAuth deviceAuth, AppAuth appAuth) {
        return new AppInfo(null, null, 0, AppStatus.UNAUTHORIZED, null, false, null, null, flags());
    }

    @Override
    public synchronized ReportResp report(DeviceAuth deviceAuth, BeamReport[] beamReports) {
        knownDevice(deviceAuth);
        reports.addAll(Arrays.asList(beamReports));
        return new ReportResp(flags());
    }

    @Override
    public synchronized PullMessages getMessages(DeviceAuth deviceAuth, long cursor, String locale) {
        List<PushMessage> messages = new ArrayList<PushMessage>();
        List<BSANotification> notifications = new ArrayList<BSANotification>();
        long ts = cursor;
        for (int i = 0; i < queue.size(); i++) {
            if (queueTimes.get(i) <= cursor)
                continue;
            ts = queueTimes.get(i);
            if (queue.get(i) instanceof PushMessage)
                messages.add((PushMessage) queue.get(i));
            else
                notifications.add((BSANotification) queue.get(i));
        }
        PullMessages result = new PullMessages(ts, PULL_INTERVAL_SEC, PULL_GCM_INTERVAL_SEC, PULL_SPREAD_SEC);
        result.messages = messages.toArray(new PushMessage[0]);
        result.notifications = notifications.toArray(new BSANotification[0]);
        return result;
    }

    private void knownDevice(DeviceAuth deviceAuth) {
        if (deviceAuth == null || !devices.containsKey(deviceAuth.id))
            throw new IllegalArgumentException("unknown device: " + deviceAuth);
    }

    private Flags flags() {
        long lastUpdate = queueTimes.isEmpty() ? 0 : queueTimes.get(queueTimes.size() - 1);
        return new Flags(lastUpdate, PULL_INTERVAL_SEC, PULL_GCM_INTERVAL_SEC, PULL_SPREAD_SEC);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        try {
            JsonObject request = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            answer.add("id", request.get("id"));
            answer.add("result", gson.toJsonTree(invoke(request)));
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            JsonObject error = new JsonObject();
            error.addProperty("code", -32000);
            error.addProperty("message", String.valueOf(cause));
            answer.add("error", error);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object invoke(JsonObject request) throws Exception {
        String name = request.get("method").getAsString();
        for (Method method : MBSS.class.getMethods()) {
            if (!name.equals(MBSS.handlerName + "." + method.getName()))
                continue;
            JsonArray params = request.getAsJsonArray("params");
            Type[] types = method.getGenericParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++)
                args[i] = gson.fromJson(params.get(i), types[i]);
            return method.invoke(this, args);
        }
        throw new NoSuchMethodException(name);
    }
}
