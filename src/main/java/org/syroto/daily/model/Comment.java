/*
 * Comment value copied field by field from a CommentBuilder. The builder's token is not carried
 * over.
 */
package org.syroto.daily.model;

@SuppressWarnings("serial")
public class Comment{

	public int id;

	public String nickname;

	public String content;

	public String referenceId;

	public long created;

	public int thumbUp;

	public String ip;
	
	public Comment(CommentBuilder builder) {
		id=builder.id;
		referenceId=builder.referenceId;
		content=builder.content;
		thumbUp=builder.thumbUp;
		created=builder.created;
		nickname=builder.nickname;
		ip=builder.ip;
	}

	@Override
	public String toString() {
		// id and thumbUp are left out of this text.
		return  getClass().getSimpleName()+"[referenceId="+referenceId+",content="+content+",created="+created+",nickname="+nickname+",ip="+ip+"]";
	}

}
