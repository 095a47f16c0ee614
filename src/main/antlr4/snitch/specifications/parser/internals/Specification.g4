/*
 * The .spec language: the security specification of one class. The package of the generated
 * parser comes from this file's directory (the antlr4 Maven plugin passes it as -package).
 */
grammar Specification;

classDeclaration
  : 'class' qualifiedName '{' member* '}' EOF
  ;

member
  : fieldDeclaration
  | methodDeclaration
  ;

fieldDeclaration
  : 'field' name operation label ';'
  ;

methodDeclaration
  : 'method' (name | '<init>') '(' (typeName (',' typeName)*)? ')' '{' clause* '}'
  ;

clause
  : 'param' INT securityType ';'    # parameterClause
  | 'return' securityType ';'       # returnClause
  ;

securityType
  : operation label
  | 'nop'
  ;

operation
  : '=' | '==' | '<' | '<=' | '>' | '>='
  ;

label
  : qualifiedName '(' (labelArgument (',' labelArgument)*)? ')'
  ;

labelArgument
  : 'top'                           # topArgument
  | 'bottom'                        # bottomArgument
  | '#' INT                         # parameterArgument
  | name                            # fieldArgument
  ;

typeName
  : qualifiedName ('[' ']')*
  ;

qualifiedName
  : name ('.' name)*
  ;

/* A Java name; the words of this language that Java allows as names are names too, except that
   top and bottom always mean the top and bottom in a label argument. */
name
  : IDENT | 'field' | 'method' | 'param' | 'nop' | 'top' | 'bottom'
  ;

INT     : [0-9]+ ;
IDENT   : [\p{L}_$] [\p{L}\p{N}_$]* ;

LINE_COMMENT  : '//' ~[\r\n]* -> skip ;
BLOCK_COMMENT : '/*' .*? '*/' -> skip ;
WS            : [ \t\r\n\f]+ -> skip ;
