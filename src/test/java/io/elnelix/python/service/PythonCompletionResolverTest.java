/*
 * Spring Boot tests calling resolve directly and through the annotation aspect, checking script
 * arguments, merged error output, interrupt handling and the order of before, body and after
 * writes.
 */
package io.elnelix.python.service;

import io.elnelix.python.exception.ProcessInterruptedException;
import io.elnelix.python.metadata.*;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class PythonCompletionResolverTest {
    @Autowired
    PythonCompletionResolver resolver;
    @Autowired
    App app;

    @SpringBootApplication
    static class App {
        @SpelythonBefore("open('#{#f}','a').write('a#{#n}')")
        @SpelythonAfter("open('#{#f}','a').write('c#{#n}')")
        public void spelython(@SpelythonParam("f") Path file, @SpelythonParam("n") int n) throws Exception {
            // Rewrites the whole file with b appended, between the before and after appends.
            Files.writeString(file, Files.readString(file) + "b");
        }

        @Py4JBefore("open('#{#f}','a').write('d')")
        @Py4JAfter("open('#{#f}','a').write('e')")
        public void py4J(@SpelythonParam("f") Path file) {
        }
    }

    @Test
    void resolvesScripts() throws Exception {
        assertEquals("['a', 'b']", resolver.resolve("import sys\nprint(sys.argv[1:])", "a", "b"));
        assertEquals("[]", resolver.resolve("import sys\nprint(sys.argv[1:])"));
        assertTrue(resolver.resolve("1/0").endsWith("by zero"));
        // The pending interrupt makes waitFor throw at once; the script closes its stdout and
        // stderr so reading ends while it still sleeps.
        Thread.currentThread().interrupt();
        assertThrows(ProcessInterruptedException.class, () -> resolver.resolve("import os,time;os.closerange(1,3);time.sleep(9)"));
    }

    @Test
    void runsAnnotatedScripts() throws Exception {
        Path file = Files.createTempFile("marks", "");
        app.spelython(file, 7);
        app.py4J(file);
        // a7 before, b from the body, c7 after, then d and e around py4J.
        assertEquals("a7bc7de", Files.readString(file));
    }
}
