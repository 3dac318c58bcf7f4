package rules;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the rules loaded at start by RMApplication.
 */
public class AdRules {
    public static AdRules instance;

    public final List<String> rules = new ArrayList<>();
}
