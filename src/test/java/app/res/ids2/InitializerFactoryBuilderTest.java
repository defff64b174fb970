/*
 * Checks that a factory from InitializerFactoryBuilder creates a registered ViewModel class by
 * running its initializer on the creation extras, and rejects a class with no initializer. The
 * Kotlin class handle is passed to addInitializer, while create is called with the plain Java
 * Class.
 */
package app.res.ids2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;

public class InitializerFactoryBuilderTest {

    public static class CounterModel extends ViewModel {
        final String from;

        CounterModel(String from) {
            this.from = from;
        }
    }

    public static class OtherModel extends ViewModel {
    }

    /**
     * The anonymous subclass gives a key object of its own, and the value set under it is read
     * back with this same instance.
     */
    static final CreationExtras.Key<String> SOURCE = new CreationExtras.Key<String>() { };

    @Test
    public void buildsTheRegisteredModelFromTheExtrasAndRefusesOthers() {
        InitializerFactoryBuilder builder = new InitializerFactoryBuilder();
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(CounterModel.class),
                extras -> new CounterModel(extras.get(SOURCE)));
        ViewModelProvider.Factory factory = builder.build();
        MutableCreationExtras extras = new MutableCreationExtras();
        extras.set(SOURCE, "room");

        assertEquals("room", factory.create(CounterModel.class, extras).from);
        // OtherModel has no initializer, so create is expected to throw IllegalArgumentException
        // even when given the same extras.
        assertThrows(IllegalArgumentException.class, () -> factory.create(OtherModel.class, extras));
    }
}
