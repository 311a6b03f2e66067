// Stand-in for the tc4revival aspect.
package tc4revival.aspect;

public record Aspect(String id, int color) {}
