/*
 * Runs Python source in a python3 child process and, as an aspect, runs script templates from
 * method annotations before or after the annotated method. resolve feeds the script to python3 on
 * stdin with params as arguments, collects merged stdout and stderr, then waits for exit. Each
 * advice method hands its annotation's template to execute, which binds @SpelythonParam arguments
 * as SpEL variables, substitutes each #{...} and runs the result through resolve.
 */
package io.elnelix.python.resolver;

import io.elnelix.python.exception.ProcessInterruptedException;
import io.elnelix.python.metadata.*;
import io.elnelix.python.process.ProcessFinisher;
import io.elnelix.python.process.ProcessHandler;
import io.elnelix.python.process.ProcessStarter;
import io.elnelix.python.service.PythonCompletionResolver;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Parameter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Service;

@Aspect
@Service
public class PythonCompletionResolverImpl implements PythonCompletionResolver {
    /**
     * Splitting on single spaces turns an argument containing a space into several; merging stderr
     * into stdout is why a Python traceback comes back as the result.
     */
    private final ProcessStarter starter = command -> {
        try {
            return new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    };
    private final ProcessHandler<String> handler = process -> process.inputReader().lines().collect(Collectors.joining("\n"));
    /**
     * An interrupt while waiting surfaces as the unchecked ProcessInterruptedException.
     */
    private final ProcessFinisher finisher = process -> {
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            throw new ProcessInterruptedException(e);
        }
    };
    private final FragmentReplacer replacer = (matcher, text, replacement) -> {
        // quoteReplacement keeps any $ or \ in the value literal rather than read as group
        // references.
        matcher.appendReplacement(text, Matcher.quoteReplacement(replacement.toString()));
        return text;
    };

    @Override
    public String resolve(String query, Object... params) throws IOException {
        // Params a and b give python3 - a b; no params give a trailing space that split drops, so
        // the script sees no extra arguments.
        Process process = starter.start(Stream.of(params).map(String::valueOf).collect(Collectors.joining(" ", "python3 - ", "")));
        // Closing stdin gives Python end of input so it runs; output is drained before waiting so
        // the child cannot stall on a full pipe.
        process.outputWriter().append(query).close();
        String result = handler.handle(process);
        finisher.finish(process);
        return result;
    }

    @Before("@annotation(annotation)")
    public void spelythonBefore(final JoinPoint joinPoint, final SpelythonBefore annotation) throws IOException {
        execute(joinPoint, annotation.value());
    }

    @Before("@annotation(annotation)")
    public void py4JBefore(final JoinPoint joinPoint, final Py4JBefore annotation) throws IOException {
        execute(joinPoint, annotation.value());
    }

    @After("@annotation(annotation)")
    public void spelythonAfter(final JoinPoint joinPoint, final SpelythonAfter annotation) throws IOException {
        execute(joinPoint, annotation.value());
    }

    @After("@annotation(annotation)")
    public void py4JAfter(final JoinPoint joinPoint, final Py4JAfter annotation) throws IOException {
        execute(joinPoint, annotation.value());
    }

    private void execute(final JoinPoint joinPoint, final String query) throws IOException {
        StandardEvaluationContext context = new StandardEvaluationContext();
        // Arguments are matched to annotated parameters by position.
        Parameter[] parameters = ((MethodSignature) joinPoint.getSignature()).getMethod().getParameters();
        for (int i = 0; i < parameters.length; i++) {
            SpelythonParam param = parameters[i].getAnnotation(SpelythonParam.class);
            if (param != null) {
                context.setVariable(param.value(), joinPoint.getArgs()[i]);
            }
        }
        // The lazy group stops at the first closing brace; with n = 7, write('a#{#n}') becomes
        // write('a7').
        Matcher matcher = Pattern.compile("#\\{(.+?)}").matcher(query);
        StringBuilder text = new StringBuilder();
        while (matcher.find()) {
            replacer.replace(matcher, text, new StringBuilder().append(new SpelExpressionParser().parseExpression(matcher.group(1)).getValue(context)));
        }
        // The script's output is discarded; only its side effects count.
        resolve(matcher.appendTail(text).toString());
    }
}
