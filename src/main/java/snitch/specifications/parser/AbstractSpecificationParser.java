package snitch.specifications.parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import snitch.specifications.ClassSpecification;
import snitch.specifications.parser.internals.BaseListener;
import snitch.specifications.parser.internals.SpecificationLexer;
import snitch.specifications.parser.internals.SpecificationParser;
import snitch.specifications.parser.throwables.ParserException;

/** A parser of one .spec file, which holds the specification of one class. */
public abstract class AbstractSpecificationParser {

  /**
   * Reads the whole input (UTF-8) into a parser that builds the specification with the listener.
   * @param input The content of a .spec file.
   * @param listener The listener that builds the class specification; one per file.
   * @return the parser.
   * @throws IOException if the input cannot be read.
   */
  public static AbstractSpecificationParser instance(InputStream input, BaseListener listener) throws IOException {
    return new AntlrSpecificationParser(CharStreams.fromStream(input, StandardCharsets.UTF_8), listener);
  }

  /**
   * Parses the class declaration that makes up the file.
   * @return the class specification.
   * @throws ParserException if the file is malformed or names a class, field, method, label or constructor
   *     that does not fit; the message gives the line and column.
   */
  public abstract ClassSpecification parseClassDeclaration() throws ParserException;

  /**
   * The parser generated from Specification.g4. Syntax errors stop the parse at the first one; the
   * listener reports its errors the same way, as a ParseCancellationException around a ParserException.
   */
  private static final class AntlrSpecificationParser extends AbstractSpecificationParser {
    private static final BaseErrorListener STOP_AT_FIRST_ERROR = new BaseErrorListener() {
      @Override
      public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int column,
                              String message, RecognitionException e) {
        throw new ParseCancellationException(new ParserException(line, column + 1, message));
      }
    };

    private final CharStream input;
    private final BaseListener listener;

    private AntlrSpecificationParser(CharStream input, BaseListener listener) {
      this.input = input;
      this.listener = listener;
    }

    @Override
    public ClassSpecification parseClassDeclaration() throws ParserException {
      SpecificationLexer lexer = new SpecificationLexer(input);
      lexer.removeErrorListeners();
      lexer.addErrorListener(STOP_AT_FIRST_ERROR);
      SpecificationParser parser = new SpecificationParser(new CommonTokenStream(lexer));
      parser.removeErrorListeners();
      parser.addErrorListener(STOP_AT_FIRST_ERROR);
      try {
        ParseTreeWalker.DEFAULT.walk(listener, parser.classDeclaration());
      } catch (ParseCancellationException e) {
        if (e.getCause() instanceof ParserException cause)
          throw cause;
        throw e;
      }
      return listener.getClassSpecification();
    }
  }
}
