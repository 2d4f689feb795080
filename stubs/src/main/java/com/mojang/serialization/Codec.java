// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: builds a value from JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface Codec<A> {
    A parse(JsonElement json);

    static <A> Codec<A> unit(A value) { return json -> value; }
}
