/*
 * Turns a text expression into a Constraint by tokenizing it and parsing it into a tree of nodes,
 * then wraps the tree together with the trimmed text. Parser reads one token ahead: its
 * constructor loads the first token, and each parse method consumes the tokens it needs through
 * next or expect. parse then checks that no token is left. The tree is not changed after parsing;
 * trace and toString use only the stored text.
 */
package com.fensanix.generic.constraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses constraint expressions on the variable value:
 * <pre>
 * constraint ::= primary { "&amp;&amp;" primary }
 * primary    ::= "(" constraint ")"
 *              | "value" ( "&gt;=" | "&lt;=" ) number
 *              | "value" "in" "(" literal { "|" literal } ")"
 *              | "value" "instanceof" qualified-class-name
 * literal    ::= "'" { any character but "'" } "'"
 * number     ::= [ "+" | "-" ] digits [ "." digits ]
 * </pre>
 * Whitespace between tokens is optional and keywords are lower case. A comparison accepts only
 * Numbers, "in" only equal Strings, "instanceof" only non-null instances; validate never throws.
 * The parsed constraint prints the expression it was parsed from.
 */
public class ConstraintParser {

    public ConstraintParser() {
    }

    /**
     * Returns the constraint described by the expression, never null. A syntax error, or a class
     * name that cannot be loaded, throws ConstraintParserException.
     */
    public Constraint parse(String expression) throws ConstraintParserException {
        // Without this check, the Parser constructor would fail on text.length() with a
        // NullPointerException rather than a ConstraintParserException.
        if (expression == null) {
            throw new ConstraintParserException("constraint expression must not be null");
        }
        Parser parser = new Parser(expression);
        Node root = parser.parseAnd();
        // parseAnd stops at the first token it cannot use, such as the ")" in "value >= 1)". A
        // token left here means trailing input, which would otherwise be ignored.
        if (parser.token != null) {
            throw parser.error("unexpected \"" + parser.token + "\"");
        }
        return new ParsedConstraint(expression.trim(), root);
    }

    /**
     * A node of the parsed expression.
     */
    private interface Node {
        boolean test(Object value);
    }

    /**
     * The constraint returned by parse. It holds no state besides the expression, so one
     * instance may be shared between threads.
     */
    private static final class ParsedConstraint implements Constraint {

        private final String expression;
        private final Node root;

        ParsedConstraint(String expression, Node root) {
            this.expression = expression;
            this.root = root;
        }

        public boolean validate(Object value) {
            return root.test(value);
        }

        public void trace(StringBuffer sb) {
            sb.append("The value must satisfy: ").append(expression);
        }

        public String toString() {
            return expression;
        }
    }

    private static final class AndNode implements Node {
        private final Node[] operands;

        AndNode(Node[] operands) {
            this.operands = operands;
        }

        /**
         * Tests the operands from left to right and stops at the first false one. For "value >= 0
         * && value <= 10", a value of -1 is refused without the upper bound being tested.
         */
        public boolean test(Object value) {
            for (int i = 0; i < operands.length; i++) {
                if (!operands[i].test(value)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class CompareNode implements Node {
        private final boolean greaterOrEqual;
        private final double bound;

        CompareNode(boolean greaterOrEqual, double bound) {
            this.greaterOrEqual = greaterOrEqual;
            this.bound = bound;
        }

        public boolean test(Object value) {
            // Any Number is widened to double, so Integer 5, Long 5 and Double 5.0 all compare
            // alike. A String such as "5" is not a Number and fails.
            if (!(value instanceof Number)) {
                return false;
            }
            double d = ((Number)value).doubleValue();
            return greaterOrEqual ? d >= bound : d <= bound;
        }
    }

    /**
     * value in ('a' | 'b'): the membership test of an EnumConstraint over the literals.
     */
    private static final class InNode implements Node {
        private final EnumConstraint literals;

        InNode(String[] literals) {
            this.literals = new EnumConstraint(literals);
        }

        public boolean test(Object value) {
            return literals.validate(value);
        }
    }

    private static final class InstanceofNode implements Node {
        private final Class type;

        InstanceofNode(Class type) {
            this.type = type;
        }

        public boolean test(Object value) {
            // Class.isInstance returns true for subclasses, so "value instanceof java.lang.Number"
            // accepts an Integer.
            return type.isInstance(value);
        }
    }

    /**
     * Tokenizer and recursive descent parser for one expression. Tokens are "(", ")", "&&", "|",
     * ">=", "<=", quoted literals (kept with their quotes), numbers and names.
     */
    private static final class Parser {

        private final String text;
        private int pos = 0;
        /** The current token, null at the end of the text. */
        String token;
        /** Start of the current token, for messages. */
        private int tokenStart;

        Parser(String text) throws ConstraintParserException {
            this.text = text;
            // Loads the first token so that parseAnd can look at token at once. An empty or
            // all-whitespace text leaves token null.
            next();
        }

        /**
         * Returns the exception for the caller to throw. The position is the start of the current
         * token, for example 9 for the x in "value >= x".
         */
        ConstraintParserException error(String message) {
            return new ConstraintParserException(
                message + " at position " + tokenStart + " in \"" + text + "\"");
        }

        private void next() throws ConstraintParserException {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            tokenStart = pos;
            if (pos >= text.length()) {
                token = null;
                return;
            }
            char c = text.charAt(pos);
            if (c == '(' || c == ')') {
                pos++;
            } else if (text.startsWith("&&", pos) || text.startsWith(">=", pos)
                       || text.startsWith("<=", pos)) {
                pos += 2;
            } else if (c == '|') {
                pos++;
            } else if (c == '\'') {
                // A literal runs to the next quote, so it cannot contain a quote. The token keeps
                // any spaces inside it.
                int end = text.indexOf('\'', pos + 1);
                if (end == -1) {
                    throw error("unterminated literal");
                }
                pos = end + 1;
            } else if (Character.isDigit(c) || c == '+' || c == '-' || c == '.') {
                // A sign or a dot starts a number token, and the loop then takes digits and dots.
                // So "1.2.3" or a lone "-" become tokens here, and parseNumber refuses them later.
                pos++;
                while (pos < text.length()
                       && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                    pos++;
                }
            } else if (Character.isJavaIdentifierStart(c)) {
                // Dots are taken into names so that a qualified class name such as
                // java.lang.String is one token. The keywords value, in and instanceof are read
                // the same way.
                pos++;
                while (pos < text.length()
                       && (Character.isJavaIdentifierPart(text.charAt(pos))
                           || text.charAt(pos) == '.')) {
                    pos++;
                }
            } else {
                throw error("unexpected character '" + c + "'");
            }
            token = text.substring(tokenStart, pos);
        }

        private void expect(String expected) throws ConstraintParserException {
            // expected.equals(null) is false, so reaching the end of the text gives a parse error
            // reported as "the end".
            if (!expected.equals(token)) {
                throw error("expected \"" + expected + "\" but found "
                            + (token == null ? "the end" : "\"" + token + "\""));
            }
            next();
        }

        Node parseAnd() throws ConstraintParserException {
            List operands = new ArrayList();
            operands.add(parsePrimary());
            while ("&&".equals(token)) {
                next();
                operands.add(parsePrimary());
            }
            // A single operand is returned unwrapped, so only real conjunctions become an AndNode.
            // "(value >= 1)" yields just a CompareNode.
            if (operands.size() == 1) {
                return (Node)operands.get(0);
            }
            return new AndNode((Node[])operands.toArray(new Node[operands.size()]));
        }

        private Node parsePrimary() throws ConstraintParserException {
            if ("(".equals(token)) {
                next();
                Node node = parseAnd();
                expect(")");
                return node;
            }
            // Every primary that is not a group must start with the keyword value. expect consumes
            // it, so token is now the operator.
            expect("value");
            if (">=".equals(token) || "<=".equals(token)) {
                boolean greaterOrEqual = ">=".equals(token);
                next();
                return new CompareNode(greaterOrEqual, parseNumber());
            }
            if ("in".equals(token)) {
                next();
                expect("(");
                List literals = new ArrayList();
                literals.add(parseLiteral());
                while ("|".equals(token)) {
                    next();
                    literals.add(parseLiteral());
                }
                expect(")");
                return new InNode((String[])literals.toArray(new String[literals.size()]));
            }
            if ("instanceof".equals(token)) {
                next();
                return new InstanceofNode(parseClass());
            }
            throw error("expected \">=\", \"<=\", \"in\" or \"instanceof\" but found "
                        + (token == null ? "the end" : "\"" + token + "\""));
        }

        private double parseNumber() throws ConstraintParserException {
            // The pattern needs digits on both sides of a dot. "5", "-2" and "+3.25" pass, while
            // ".5" and "5." are refused even though the tokenizer reads each as one token.
            if (token == null || !token.matches("[+-]?[0-9]+(\\.[0-9]+)?")) {
                throw error("expected a number");
            }
            double d = Double.parseDouble(token);
            next();
            return d;
        }

        private String parseLiteral() throws ConstraintParserException {
            if (token == null || token.charAt(0) != '\'') {
                throw error("expected a quoted literal");
            }
            // Strips the quotes kept by the tokenizer, which makes a quote token only after
            // finding the closing quote. The token 'abc' gives abc.
            String literal = token.substring(1, token.length() - 1);
            next();
            return literal;
        }

        private Class parseClass() throws ConstraintParserException {
            // The tokenizer accepts any run of dots in a name, so "java..lang" and "String." are
            // single tokens. This pattern refuses them, as well as numbers and literals, before
            // Class.forName is tried.
            if (token == null
                || !token.matches("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*"
                                  + "(\\.\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*")) {
                throw error("expected a class name");
            }
            Class type;
            try {
                // A simple name such as String is not found; the package must be given, as in
                // java.lang.String. A failing static initializer shows up as
                // ExceptionInInitializerError, a LinkageError, and is reported as "cannot be
                // loaded".
                type = Class.forName(token);
            } catch (ClassNotFoundException e) {
                throw error("unknown class \"" + token + "\"");
            } catch (LinkageError e) {
                throw error("class \"" + token + "\" cannot be loaded");
            }
            next();
            return type;
        }
    }
}
