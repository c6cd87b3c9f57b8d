/*
 * Stand-in for the JSON-RPC client library, under the name the app calls: the invoker. a(...)
 * returns a proxy of the interface whose calls go out as JSON-RPC requests named
 * "<handler>.<method>" with the arguments in order, written and read with the given Gson.
 */
package a.a.a.a;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicLong;

public class c {
    private final Gson gson;
    private final AtomicLong ids = new AtomicLong();

    public c(Gson gson) {
        this.gson = gson;
    }

    public Object a(final a_2 transport, final String handler, Class<?> iface) {
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface},
                (proxy, method, args) -> call(transport, handler + "." + method.getName(), method, args));
    }

    private Object call(a_2 transport, String name, Method method, Object[] args) {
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
            throw new a.a.a.b.b(e);
        }
        JsonElement error = answer.get("error");
        if (error != null && !error.isJsonNull())
            throw new a.a.a.b.b(name + ": " + error);
        return gson.fromJson(answer.get("result"), method.getGenericReturnType());
    }
}
