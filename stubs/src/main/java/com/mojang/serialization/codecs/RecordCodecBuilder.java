// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder: assembles a record codec from field readers.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.Codec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<JsonElement, F> reader;

    private RecordCodecBuilder(Function<JsonElement, F> reader) { this.reader = reader; }

    public static <O, F> RecordCodecBuilder<O, F> point(F value) { return new RecordCodecBuilder<>(json -> value); }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return record.reader::apply;
    }

    private static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) { return (RecordCodecBuilder<O, F>) app; }

    public interface Mu<O> {
    }

    public static final class Instance<O> implements Applicative<Mu<O>> {
        /**
         * Only a one-field group exists here, and decoding returns the value directly, while
         * DataFixerUpper groups up to sixteen fields and decodes through DynamicOps into a
         * DataResult.
         */
        public <F1> Products.P1<Mu<O>, F1> group(App<Mu<O>, F1> f1) { return new Products.P1<>(f1); }

        @Override public <A, R> App<Mu<O>, R> map(Function<? super A, ? extends R> function, App<Mu<O>, A> value) {
            RecordCodecBuilder<O, A> field = unbox(value);
            return new RecordCodecBuilder<>(json -> function.apply(field.reader.apply(json)));
        }
    }
}
