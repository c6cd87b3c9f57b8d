/*
 * Stand-in for the JSON-RPC client library: the invoker. get(...) returns a proxy of the interface
 * whose calls go out as JSON-RPC requests named "<handler>.<method>" with the arguments in order,
 * written and read with the given Gson.
 */
package org.json.rpc.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.rpc.commons.JsonRpcException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicLong;

public class JsonRpcInvoker {
    private final Gson gson;
    private final AtomicLong ids = new AtomicLong();

    public JsonRpcInvoker(Gson gson) {
        this.gson = gson;
    }

    public <T> T get(final HttpJsonRpcClientTransport transport, final String handler, Class<T> iface) {
        return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface},
                (proxy, method, args) -> call(transport, handler + "." + method.getName(), method, args)));
    }

    private Object call(HttpJsonRpcClientTransport transport, String name, Method method, Object[] args) {
        JsonObject request = new JsonObject();
        request.addProperty("jsonrpc", "2.0");
        request.addProperty("id", ids.incrementAndGet());
        request.addProperty("method", name);
        JsonArray params = new JsonArray();
        Type[] types = method.getGenericParameterTypes();
        for (int i = 0; args != null && i < args.length; i++)
            params.add(gson.toJsonTree(args[i], types[i]));
        request.add("params", params);
        JsonObject answer;
        try {
            answer = JsonParser.parseString(transport.post(gson.toJson(request))).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new JsonRpcException(e);
        }
        JsonElement error = answer.get("error");
        if (error != null && !error.isJsonNull())
            throw new JsonRpcException(name + ": " + error);
        return gson.fromJson(answer.get("result"), method.getGenericReturnType());
    }
}
