package com.fensanix.graphics.render;

/**
 * A renderer linking a source renderer and a target renderer, both replaceable.
 */
public interface RendererChain extends Renderer {
	/**
	 * Returns the source renderer.
	 */	
	public Renderer getSourceRenderer();
	
	/**
	 * Sets the source renderer.
	 */	
	public void setSourceRenderer(Renderer r);
	
	/**
	 * Returns the target renderer.
	 */	
	public Renderer getTargetRenderer();
	
	/**
	 * Sets the target renderer.
	 */	
	public void setTargetRenderer(Renderer r);

}
