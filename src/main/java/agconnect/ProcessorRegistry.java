/*
 * Global name-to-Processor map: register adds an entry or replaces one with the same name, and
 * getProcessors returns the live map itself.
 */
package agconnect;

import java.util.HashMap;
import java.util.Map;

public final class ProcessorRegistry {
    private static final Map<String, Processor> processors = new HashMap<>();

    public static Map<String, Processor> getProcessors(){
        return processors;
    }

    public static void register(String name, Processor processor){
        processors.put(name, processor);
    }

    public interface Processor {
        String process(AppOptions appOptions);
    }
}
