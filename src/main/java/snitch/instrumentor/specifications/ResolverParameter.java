/*
 * Carries the context needed to resolve label parameters: the declaring class, a base local for
 * instance fields, and a map from argument index to local. Values are set through a builder that
 * writes straight into its enclosing instance. Any getter whose value was never set throws
 * UnsupportedOperationException, so callers supply only what their specifications use.
 */
package snitch.instrumentor.specifications;

import java.util.function.Function;

import soot.Local;

public class ResolverParameter {
	/**
	 * Each instance owns exactly one builder, and build returns that same instance. Later with
	 * calls on the builder therefore still change a parameter that was already built.
	 */
	private final Builder builder = new Builder();

	private Class<?> declaringClass;
	private Local base;
	private Function<Integer, Local> argumentLocalMap;

	public static Builder newParameter() {
		return new ResolverParameter().builder;
	}
	
	public class Builder {
		private Builder() {
		}
		
		public Builder 
		with(Class<?> declaringClass) {
			ResolverParameter.this.declaringClass = declaringClass;
			return this;
		}
		
		public Builder 
		with(Local base) {
			ResolverParameter.this.base = base;
			return this;
		}
		
		public Builder 
		with(Function<Integer, Local> argumentLocalMap) {
			ResolverParameter.this.argumentLocalMap = argumentLocalMap;
			return this;
		}
		
		public ResolverParameter
		build() {
			return ResolverParameter.this;
		}
	}
	
	private ResolverParameter() {
	}
	
	Class<?> getDeclaringClass() {
		if(declaringClass == null)
			throw new UnsupportedOperationException();
		return declaringClass;
	}
	
	Local getBase(){
		if(base == null)
			throw new UnsupportedOperationException();
		return base;
	}
	
	Local getLocalOfMethodArgument(int index){
		if(argumentLocalMap == null)
			throw new UnsupportedOperationException();
		return argumentLocalMap.apply(index);
	}
}
