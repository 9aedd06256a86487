// Stand-in for an obfuscated library class the code names; only a type, no member is called.
package solver;

public class GoalRow {
}
