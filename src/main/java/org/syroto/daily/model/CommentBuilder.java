/*
 * Fluent builder that CommentSubmitTask fills from the server's "data" object. Each setter stores
 * its argument unchanged and returns the builder for chaining, and build validates nothing.
 */
package org.syroto.daily.model;

public class CommentBuilder {
	public int id;

	public String nickname;

	public String content;

	public String referenceId;

	public long created;

	public int thumbUp;

	public String ip;
	
	/**
	 * Only the builder holds this value. The Comment constructor does not copy it, so it is gone
	 * after build.
	 */
	public String token;
	
	public Comment build(){
		return new Comment(this);
	}

	public CommentBuilder setReferenceId(String referenceId) {
		this.referenceId = referenceId;
		return this;
	}

	public CommentBuilder setId(int id) {
		this.id = id;
		return this;
	}

	public CommentBuilder setCreated(long created) {
		this.created = created;
		return this;
	}

	public CommentBuilder setNickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public CommentBuilder setThumbUp(int thumbUp) {
		this.thumbUp = thumbUp;
		return this;
	}

	public CommentBuilder setContent(String content) {
		this.content = content;
		return this;
	}

	public CommentBuilder setIp(String ip) {
		this.ip = ip;
		return this;
	}

	public CommentBuilder setToken(String token) {
		this.token = token;
		return this;
	}
}
