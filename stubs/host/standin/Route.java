// Server stand-in (stubs/host): one handler for requests to a host; answers null when the request is not its own.
package standin;

@FunctionalInterface
public interface Route {
    Reply answer(Exchange ex) throws Exception;
}
