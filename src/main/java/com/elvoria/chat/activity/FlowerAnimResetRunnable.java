/*
 * Run by FlowerAnimationListener one second after a flower animation ends, clearing the static
 * flowerAnimating flag.
 */
package com.elvoria.chat.activity;

final class FlowerAnimResetRunnable implements Runnable
{
	final FlowerAnimationListener owner;
	
	FlowerAnimResetRunnable(FlowerAnimationListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run() {
		NewChatActivity.flowerAnimating = false;
	}
}
