package app.support;

import c.d.e.x.n;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.LongSerializationPolicy;

import h.t;
import h.x;

import j.d0;
import j.v;
import j.z;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class RetrofitClient {
    private static z instance = null;

    public static z getClient(){
        if (instance == null){

            final v platform = v.a;
            final ArrayList callAdapterFactories = new ArrayList<>();
            final List converterFactories = new ArrayList<>();

            // converter factory backed by a Gson instance
            c.d.e.i_2 gson = new c.d.e.i_2(n.g, FieldNamingPolicy.IDENTITY, Collections.emptyMap(), false, false, false,
                    true, false, false, false, LongSerializationPolicy.DEFAULT, null, 2, 2, Collections.emptyList(),
                    Collections.emptyList(), Collections.emptyList());

            j.e0.a.a_2 factory = new j.e0.a.a_2(gson);

            String baseUrl = "http://203.0.113.10:3000";

            d0.a(factory, "factory == null");
            converterFactories.add(factory);

            d0.a( baseUrl,  "baseUrl == null");
            t baseHttpUrl = t.l.b( baseUrl );

            d0.a(baseHttpUrl, "baseUrl == null");
            List<String> pathSegments = baseHttpUrl.g;
            if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + baseHttpUrl);
            }

            if (baseHttpUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }

            x httpClient = new x();

            Executor callbackExecutor = platform.a();

            final List callAdapterFactories5 = new ArrayList<>(callAdapterFactories);
            callAdapterFactories5.addAll(platform.a(callbackExecutor));
            final List converterFactories7 = new ArrayList<>(1 + converterFactories.size() + platform.c());
            converterFactories7.add(new j.a_2());
            converterFactories7.addAll(converterFactories);
            converterFactories7.addAll(platform.b());

            instance= new z(httpClient, baseHttpUrl, Collections.unmodifiableList(converterFactories7),
                     Collections.unmodifiableList(callAdapterFactories5), callbackExecutor, false);


        }
        return instance;
    }
}
